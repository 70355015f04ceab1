/*
 * Covers a spin from wager to payout. The wager is taken with change from a larger coin, a second
 * press during a spin is refused, and the result lands exactly on the 80th tick with stats,
 * display and sounds updated. Refused spins leave the inventory alone, a payout that does not fit
 * is held until one of four delivery paths pays it, and a forced jackpot pays and resets the pot
 * and is announced to everyone who has not muted it.
 */
package com.fenlador.casino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlador.casino.block.entity.SlotMachineBlockEntity;
import com.fenlador.casino.data.CasinoSavedData;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class SpinTest {
    /**
     * Counts the per-slot lines the inv command printed.
     */
    private static long inventoryLines(List<String> lines) {
        return lines.stream().filter(line -> line.startsWith("[inv ")).count();
    }

    @Test
    void spinTakesTheWagerWithChangeAndSettlesAfterTheConfiguredTicks() {
        TestHost host = new TestHost();
        host.run("join Alice op", "give Alice numismatics:cog 1");
        host.openMachine("Alice");
        // One + makes the bet 5; the cog is worth 64 spurs, since 59 remain after the 5-spur
        // wager, and those 59 come back as change across three slots.
        List<String> started = host.run("press +", "press Spin", "inv Alice");
        assertTrue(started.containsAll(List.of("[inv Alice] slot 0: 3 numismatics:sprocket", "[inv Alice] slot 1: 1 numismatics:bevel",
                "[inv Alice] slot 2: 3 numismatics:spur")), String.join("\n", started));
        assertEquals(3, inventoryLines(started));
        assertTrue(started.contains("[sounds] minecraft:block.lever.click x 1, minecraft:entity.item_frame.add_item x 1"));
        // The second press is refused on the action bar while the first spin runs.
        assertTrue(host.run("press Spin").contains("[bar Alice] The reels are already spinning."));

        // After 79 ticks the spin is still unsettled; the sounds printed meanwhile are kept to
        // check the reel effects.
        String reels = host.text("tick 79");
        assertEquals(0L, host.data().globalStats().spins(), "still spinning one tick before the configured 80");
        List<String> settled = host.run("tick");
        long paid = TestHost.paid(settled);
        // 64 from the cog minus the 5 wagered gives 59, plus the payout.
        assertEquals(59L + paid, host.spurs("Alice"));
        CasinoSavedData.GlobalStats stats = host.data().globalStats();
        assertEquals(1L, stats.spins());
        assertEquals(5L, stats.wagered());
        // Every paid spur is counted under either normal or jackpot payouts.
        assertEquals(paid, stats.normalPaid() + stats.jackpotPaid());
        assertTrue(host.text("Alice /casino stats").contains("Alice: 1 spins, " + (paid > 0 ? 1 : 0) + " wins, 5 spurs wagered, " + paid + " spurs paid"));
        assertTrue(host.run("screen").contains("[screen] text Last payout: " + paid));
        assertTrue(reels.contains("minecraft:block.dispenser.launch x 20") && reels.contains("minecraft:block.piston.contract x 2"), reels);
        assertTrue(String.join("\n", settled).contains("minecraft:block.piston.contract x 1"));
        // A bell note plays within 16 ticks of settling exactly when the spin paid something.
        assertEquals(paid > 0, host.text("tick 16").contains("minecraft:block.note_block.bell"));
    }

    @Test
    void refusedSpinsLeaveTheInventoryUntouchedAndSayWhy() {
        TestHost host = new TestHost();
        host.run("join Alice op");
        host.openMachine("Alice");
        // With no coins at all the refusal names the 1-spur minimum.
        assertTrue(host.run("press Spin").contains("[bar Alice] You need 1 spurs in coins to spin."));

        // One sun plus 2240 paper, 35 full stacks of 64, fills all 36 slots, leaving no room for
        // change from the sun.
        host.run("give Alice numismatics:sun 1", "give Alice minecraft:paper 2240");
        List<String> full = host.run("press Spin", "inv Alice");
        assertTrue(full.contains("[bar Alice] Make room in your inventory for your change."));
        assertTrue(full.contains("[inv Alice] slot 0: 1 numismatics:sun"));
        // All 36 slots are still listed, so nothing was taken or given.
        assertEquals(36, inventoryLines(full));
        assertEquals(0L, host.data().globalStats().spins());
        assertTrue(host.run("screen").contains("[screen] text State: READY"));
    }

    /** A forced jackpot into an inventory full but for the coin slot leaves the payout pending. */
    private static long owePayout(TestHost host) {
        // 2240 paper fills 35 slots and the single spur takes the last one; force-next makes this
        // spin a jackpot.
        host.run("clear Alice", "give Alice numismatics:spur 1", "give Alice minecraft:paper 2240",
                "/casino admin jackpot force-next Alice", "press Spin");
        String settled = host.text("tick 80");
        long owed = host.data().pendingSpurPayout(host.player("Alice").getUUID());
        // The owed amount must be at least the 131-spur pot and must be the amount named in the
        // message.
        assertTrue(owed >= 131L && settled.contains("[to Alice] Your payout of " + owed + " spurs did not fit"), settled);
        assertEquals(0L, host.spurs("Alice"));
        // Clearing the paper frees room, so the caller's next delivery path can pay.
        host.run("clear Alice minecraft:paper");
        return owed;
    }

    @Test
    void payoutThatDoesNotFitWaitsUntilTheClaimButtonCommandLoginOrNextSpin() {
        TestHost host = new TestHost();
        host.run("join Alice op");
        host.openMachine("Alice");
        UUID alice = host.player("Alice").getUUID();

        // Each of the four rounds owes a fresh payout, then delivers it a different way: the Claim
        // button, the claim command, logging in again and starting another spin.
        long owed = owePayout(host);
        assertTrue(host.run("press Claim").contains("[to Alice] You were paid " + owed + " spurs."));
        assertEquals(owed, host.spurs("Alice"));
        owed = owePayout(host);
        assertTrue(host.run("Alice /casino claim").contains("[to Alice] You were paid " + owed + " spurs."));
        owed = owePayout(host);
        assertTrue(host.run("join Alice").contains("[to Alice] You were paid " + owed + " spurs."));
        owed = owePayout(host);
        assertTrue(host.run("press Spin").contains("[to Alice] You were paid " + owed + " spurs."));
        // The spin delivers the owed spurs first and then takes its 1-spur bet from them.
        assertEquals(owed - 1L, host.spurs("Alice"), "the next spin is taken from the payout it delivered");
        assertEquals(0L, host.data().pendingSpurPayout(alice));

        List<String> nothing = host.run("Alice /casino claim");
        // Claiming with nothing owed sends a message, and the command's result is 0.
        assertTrue(nothing.containsAll(List.of("[to Alice] You have no pending payout.", "[result] 0")));
    }

    @Test
    void forcedJackpotPaysThePotResetsItAndIsAnnouncedAndRanked() {
        TestHost host = new TestHost();
        host.run("join Alice op", "join Bob", "join Carol", "Carol /casino announcements mute", "give Alice numismatics:spur 10");
        host.openMachine("Alice");
        // The pot is set to 500 and Alice's next spin is forced to hit it.
        host.run("/casino admin jackpot set 500", "/casino admin jackpot force-next Alice", "press Spin");
        List<String> settled = host.run("tick 80");

        long paid = TestHost.paid(settled);
        // On a 1-spur bet the best line, 8x, adds at most 8 to the 500 pot.
        assertTrue(paid >= 500L && paid <= 508L, "the pot plus any line win: " + paid);
        // Alice started with 10 and bet 1, so she holds 9 plus what she was paid.
        assertEquals(9L + paid, host.spurs("Alice"));
        SlotMachineBlockEntity machine = host.machine();
        for (int reel = 0; reel < 3; reel++) {
            assertEquals("seven", machine.resultSymbolId(reel));
        }
        assertTrue(settled.contains("[to Alice] Alice won the progressive jackpot of 500 spurs!"));
        assertTrue(settled.contains("[to Bob] Alice won the progressive jackpot of 500 spurs!"));
        // Carol muted announcements, so no line at all is sent to her.
        assertFalse(String.join("\n", settled).contains("[to Carol]"));
        // After the win the pot is back at the 131 it starts at.
        assertEquals(131L, host.data().jackpot());
        // The expected record reuses the recorded time, as only the name and amount are
        // predictable.
        assertEquals(new CasinoSavedData.JackpotWinner("Alice", host.data().topJackpots().getFirst().wonAtEpochMillis(), 500L),
                host.data().topJackpots().getFirst());
    }
}
