/*
 * Writes a config whose jackpotEntries miss a bet size before the host starts, so spins are off
 * from the start and Alice keeps her coins. A mended file brings spins back. A later bad file is
 * refused on reload with the reason, and the last good settings stay active.
 */
package com.fenlador.casino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class InvalidConfigAtStartTest {
    /**
     * Bet size 5 has no jackpot entry.
     */
    private static final String MISMATCHED = "[slots]\nbetSizes = [1, 5]\njackpotEntries = [\"1=1\"]\n";

    @Test
    void invalidSettingsDisableSpinsUntilMendedAndALaterBadEditKeepsTheGoodOnes() {
        TestHost.writeConfig(MISMATCHED);
        TestHost host = new TestHost();
        host.run("join Alice op", "give Alice numismatics:spur 10");
        host.openMachine("Alice");
        assertTrue(host.run("press Spin").contains("[bar Alice] The casino configuration is invalid, so spins are disabled."));
        assertTrue(host.run("/casino config").contains("[result] 0"));
        assertEquals(10L, host.spurs("Alice"));

        TestHost.writeConfig("[slots]\nbetSizes = [1, 5]\njackpotEntries = [\"1=1\", \"5=5\"]\n");
        host.run("reload-config");
        assertTrue(host.run("/casino config").contains("[result] 1"));
        host.run("press Spin", "tick 80");
        assertEquals(1L, host.data().globalStats().spins());

        TestHost.writeConfig(MISMATCHED);
        host.run("reload-config");
        assertEquals(List.of("[console] error: Casino configuration reload failed: jackpotEntries must contain exactly one entry for every "
                + "configured bet size", "[result] 0"), host.run("/casino reload"));
        // The sounds of a spin starting show that spins still run under the good settings.
        assertTrue(host.run("press Spin").contains("[sounds] minecraft:block.lever.click x 1, minecraft:entity.item_frame.add_item x 1"));
    }
}
