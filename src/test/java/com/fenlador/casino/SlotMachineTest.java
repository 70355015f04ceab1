/*
 * Checks the two-block slot machine: placing it writes a lower and an upper half facing the
 * placer, the upper half also opens the menu, and the bet steps through 1, 5, 10 and 25 and wraps
 * both ways. Breaking a half mid-spin settles the spin and drops a single item, and the upper half
 * needs free space and is restored when it goes missing.
 */
package com.fenlador.casino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class SlotMachineTest {
    /**
     * Reads the block state string at x 0, z 0 for the given height, so tests can compare facing
     * and half as text.
     */
    private static String state(TestHost host, int y) {
        BlockState state = host.host.server().overworld().getBlockState(new BlockPos(0, y, 0));
        return state.toString();
    }

    @Test
    void placedMachineOpensAndTheBetWrapsRound() {
        TestHost host = new TestHost();
        host.run("join Alice op", "give Alice numismatics:spur 30", "place Alice hubcraftcasino:slot_machine 0 64 0 north");
        // The place command with north yields facing=south, and the upper half sits one block
        // above at y 65.
        assertEquals("hubcraftcasino:slot_machine[facing=south,half=lower]", state(host, 64));
        assertEquals("hubcraftcasino:slot_machine[facing=south,half=upper]", state(host, 65));

        // Using the upper half at y 65 opens the menu, and a fresh machine starts at a bet of 1.
        List<String> screen = host.run("use Alice 0 65 0", "screen");
        assertTrue(screen.containsAll(List.of("[screen] text Slot Machine", "[screen] text Jackpot: 131 spurs", "[screen] text Bet: 1",
                "[screen] text cherry lemon bell  2x", "[screen] button [-]", "[screen] button [Spin]", "[screen] button [+]",
                "[screen] button [Claim]")), String.join("\n", screen));
        // Each + advances from 1 to 5, 10, 25 and then back round to 1; the - that follows steps
        // from 1 back to 25.
        for (String bet : List.of("5", "10", "25", "1")) {
            assertTrue(host.run("press +", "screen").contains("[screen] text Bet: " + bet));
        }
        assertTrue(host.run("press -", "screen").contains("[screen] text Bet: 25"));
    }

    @Test
    void breakingTheUpperHalfMidSpinSettlesTheSpinAndDropsOneMachine() {
        TestHost host = new TestHost();
        host.run("join Alice op", "give Alice numismatics:spur 30");
        host.openMachine("Alice");
        host.run("press Spin", "tick 10");
        List<String> broken = host.run("break Alice 0 65 0");
        // The drops must hold exactly one machine item, not one per half.
        assertEquals(List.of("[drop] 1 hubcraftcasino:slot_machine"), broken.stream().filter(line -> line.startsWith("[drop]")).toList());
        assertEquals("minecraft:air", state(host, 64));
        assertEquals("minecraft:air", state(host, 65));
        assertEquals(1L, host.data().playerStats(host.player("Alice").getUUID()).spins());
        // 30 spurs less the 1-spur bet leaves 29, plus whatever the spin paid when breaking
        // settled it.
        assertEquals(29L + TestHost.paid(broken), host.spurs("Alice"));
        assertTrue(host.run("tick", "screen").contains("[host] error: no screen is open"), "the menu closes with its machine");
    }

    @Test
    void theUpperHalfNeedsRoomAndIsPutBackWhenMissing() {
        TestHost host = new TestHost();
        host.run("join Alice op", "fill 0 65 0 0 65 0 minecraft:stone");
        assertTrue(host.run("place Alice hubcraftcasino:slot_machine 0 64 0 north")
                .contains("[host] hubcraftcasino:slot_machine cannot be placed at 0 64 0"));
        // At y 319 the upper half would need y 320, above the overworld build limit, so placement
        // is refused.
        assertTrue(host.run("place Alice hubcraftcasino:slot_machine 0 319 0 north")
                .contains("[host] hubcraftcasino:slot_machine cannot be placed at 0 319 0"));

        // Facing east yields facing=west; once the upper half is replaced with air, 20 ticks are
        // enough for the machine to put it back.
        host.run("place Alice hubcraftcasino:slot_machine 3 64 3 east", "fill 3 65 3 3 65 3 minecraft:air", "tick 20");
        assertEquals("hubcraftcasino:slot_machine[facing=west,half=upper]",
                host.host.server().overworld().getBlockState(new BlockPos(3, 65, 3)).toString());
    }
}
