/*
 * Boots the mod in the test host and checks that the config and coins pass their checks, the
 * paytable and jackpot commands print, and command feedback reads as resolved text rather than
 * translation keys.
 */
package com.fenlador.casino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlador.casino.config.CasinoRuntime;
import com.fenlador.casino.economy.CurrencyService;

import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void modStartsInTheHostAndListsThePaytable() {
        TestHost host = new TestHost();
        assertEquals("", CasinoRuntime.get().validationError());
        assertTrue(new CurrencyService().configurationValid(), "the coins resolve, so the server-start check passes");

        List<String> paytable = host.run("join Alice op", "give Alice numismatics:spur 40", "inv Alice", "Alice /casino paytable");
        assertTrue(paytable.contains("[inv Alice] slot 0: 40 numismatics:spur"));
        // Fourteen lines end in a multiplier, one for each listed pay line.
        assertEquals(14, paytable.stream().filter(line -> line.matches("\\[to Alice] .* = [0-9.]+x")).count());
        assertTrue(paytable.contains("[to Alice] cherry * * = 1x"));
        assertTrue(paytable.contains("[to Alice] Jackpot: creeper creeper creeper"));
        assertTrue(host.run("/casino admin jackpot get").contains("[console] Jackpot: 131 spurs"));
    }

    @Test
    void commandFeedbackReadsAsTheLangText() {
        TestHost host = new TestHost();
        String text = host.text("join Alice", "Alice /casino stats", "Alice /casino claim", "/casino admin stats", "/casino config");
        assertTrue(text.contains("[to Alice] Alice: 0 spins, 0 wins, 0 spurs wagered, 0 spurs paid, 0 jackpots, 0 spurs pending"));
        assertTrue(text.contains("[to Alice] You have no pending payout."));
        assertTrue(text.contains("[console] Jackpot 131 spurs; 0 spins, 0 wins"));
        // 0.8988 is the same base RTP that SlotMathTest derives for its default table.
        assertTrue(text.contains("[console] Base RTP 0.8988"));
        // No raw key beginning with the mod's namespace may reach the output.
        assertFalse(text.contains("hubcraftcasino."), text);
    }
}
