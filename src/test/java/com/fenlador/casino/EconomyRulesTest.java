/*
 * Calls CurrencyService and CasinoSavedData directly, without going through a machine.
 * CurrencyService reads, takes and pays coins in a player's main inventory. CasinoSavedData
 * settles games, carries jackpot contributions, holds pending payouts, bounds manual jackpot
 * changes and keeps the leaderboard. The currency service is built fresh for each test, and the
 * saved data comes from the host.
 */
package com.fenlador.casino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlador.casino.data.CasinoSavedData;
import com.fenlador.casino.economy.CurrencyService;
import com.fenlador.casino.economy.CurrencyService.DebitResult;
import com.fenlador.casino.game.slots.SlotsGame;

import java.util.List;
import java.util.UUID;
import java.util.stream.LongStream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class EconomyRulesTest {
    private final TestHost host = new TestHost();
    private final CurrencyService currency = new CurrencyService();

    private ServerPlayer alice() {
        host.run("join Alice");
        return host.player("Alice");
    }

    @Test
    void debitRebuildsTheRestOfTheBalanceInTheLargestCoins() {
        // Paying 1 spur from a single sun coin takes the whole coin and gives back the rest as
        // change. The change goes in the inventory largest coin first, as the expected slots list.
        ServerPlayer alice = alice();
        host.run("give Alice numismatics:sun 1");
        assertEquals(DebitResult.SUCCESS, currency.debit(alice, 1));
        assertEquals(List.of("[inv Alice] slot 0: 7 numismatics:crown", "[inv Alice] slot 1: 7 numismatics:cog",
                "[inv Alice] slot 2: 3 numismatics:sprocket", "[inv Alice] slot 3: 1 numismatics:bevel",
                "[inv Alice] slot 4: 7 numismatics:spur"), host.run("inv Alice"));

        // Paper is not currency, so 5 spurs cannot pay 6. An amount of 0 is refused as invalid.
        // Paying exactly 5 removes every coin and leaves the paper where it was.
        host.run("clear Alice", "give Alice numismatics:spur 5", "give Alice minecraft:paper 1");
        assertEquals(DebitResult.INSUFFICIENT_FUNDS, currency.debit(alice, 6));
        assertEquals(DebitResult.INVALID_AMOUNT, currency.debit(alice, 0));
        assertEquals(DebitResult.SUCCESS, currency.debit(alice, 5), "an exact balance leaves no change");
        assertEquals(List.of("[inv Alice] slot 1: 1 minecraft:paper"), host.run("inv Alice"));
    }

    @Test
    void onlyTheMainInventoryCountsAndPaysOut() {
        ServerPlayer alice = alice();
        // 2,176 sheets of paper are 34 stacks of 64 and fill slots 0 to 33. The 60 spurs go into
        // slot 34, which leaves slot 35 as the last free slot of the main inventory. Slot 40 is
        // the offhand.
        host.run("give Alice minecraft:paper 2176", "give Alice numismatics:spur 60");
        alice.getInventory().setItem(40, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("numismatics:cog")), 5));
        assertEquals(60L, currency.balance(alice), "the offhand is not a wallet");

        // Paying 4 tops the spur stack up from 60 to 64.
        assertTrue(currency.payout(alice, 4), "an existing stack is topped up first");
        assertTrue(host.run("inv Alice").contains("[inv Alice] slot 34: 64 numismatics:spur"));
        // The payout of 129 is refused as a whole because it needs more free slots than there are.
        // Nothing is paid in part, so the balance stays 64.
        assertFalse(currency.payout(alice, 129), "two cogs and a spur need two free slots, and one is free");
        assertEquals(64L, currency.balance(alice));
        // 64 fits into the one free slot, which brings the balance to 128.
        assertTrue(currency.payout(alice, 64));
        assertEquals(128L, currency.balance(alice));
        // A negative payout is refused.
        assertFalse(currency.payout(alice, -1));
    }

    @Test
    void settlementCarriesTheContributionRemainderAndResetsTheJackpotOnAHit() {
        CasinoSavedData data = host.data();
        UUID player = UUID.randomUUID();
        // 25 x 350 basis points is 8,750: a whole spur goes in on every second spin of 25.
        long[] contributions = LongStream.range(0, 3)
                .map(spin -> data.settleGame(SlotsGame.ID, player, "P", spin, 25, 0, false).jackpotContribution()).toArray();
        // The contribution carries over from spin to spin: 8,750 basis points give 0 spurs. Then
        // 17,500 gives 1 and leaves 7,500, and 7,500 + 8,750 = 16,250 gives 1 and leaves 6,250.
        // Two spurs on the reset 131 make 133.
        assertEquals(List.of(0L, 1L, 1L), LongStream.of(contributions).boxed().toList());
        assertEquals(133L, data.jackpot());
        assertEquals(0L, data.pendingSpurPayout(player), "a losing game owes nothing");

        CasinoSavedData.Settlement hit = data.settleGame(SlotsGame.ID, player, "P", 3, 10, 7, true);
        assertEquals(133L, hit.jackpotPayout(), "6,250 + 3,500 basis points is still under one spur");
        // The total is the 133-spur pot plus the 7-spur line win, and the jackpot goes back to the
        // reset 131.
        assertEquals(140L, hit.totalPayout());
        assertEquals(131L, hit.jackpotAfter());
        data.settleGame(SlotsGame.ID, player, "P", 4, 10, 20, false);
        // The next game's 20-spur line win is added to the 140 already owed, which makes 160 both
        // pending and paid in the player's stats.
        assertEquals(160L, data.pendingSpurPayout(player), "pending payouts add up");
        assertEquals(160L, data.playerStats(player).paid());

        // Clearing an amount that differs from what is pending throws and leaves the pending
        // payout as it was.
        assertThrows(IllegalStateException.class, () -> data.clearPendingSpurPayout(player, 140L));
        assertEquals(160L, data.pendingSpurPayout(player));
        data.resetStatistics();
        // After the reset the jackpot reads 132: the carried 9,750 plus the last game's 3,500 make
        // 13,250, one whole spur. The pending 160 and the single leaderboard entry survive the
        // reset.
        assertEquals(List.of(132L, 160L, 1), List.of(data.jackpot(), data.pendingSpurPayout(player), data.topJackpots().size()));
        data.clearPendingSpurPayout(player, 160L);
        // Clearing exactly the amount pending brings the global pending total to 0.
        assertEquals(0L, data.globalStats().pendingSpurPayouts());
    }

    @Test
    void manualJackpotChangesNeverGoNegativeAndRefuseOverflow() {
        CasinoSavedData data = host.data();
        // Adding -1,000 stops at 0.
        data.addJackpot(-1_000L);
        assertEquals(0L, data.jackpot());
        data.setJackpot(Long.MAX_VALUE);
        // Going past Long.MAX_VALUE throws and leaves the jackpot unchanged.
        assertThrows(ArithmeticException.class, () -> data.addJackpot(1L));
        assertEquals(Long.MAX_VALUE, data.jackpot());
        UUID player = UUID.randomUUID();
        // A jackpot hit on a Long.MAX_VALUE pot plus a 1-spur line win overflows. The throw
        // happens before any counter moves, so no spin is recorded.
        assertThrows(ArithmeticException.class, () -> data.settleGame(SlotsGame.ID, player, "P", 0, 1, 1, true));
        assertEquals(0L, data.globalStats().spins(), "an overflowing settlement changes nothing");
    }

    @Test
    void theLeaderboardKeepsTheTenRichestWins() {
        CasinoSavedData data = host.data();
        // Eleven jackpot wins, 100 to 1,100 spurs, each won by a different player.
        for (long amount = 100; amount <= 1_100; amount += 100) {
            data.setJackpot(amount);
            data.settleGame(SlotsGame.ID, UUID.randomUUID(), "P" + amount, 0, 1, 0, true);
        }
        // Only the ten biggest stay, from 1,100 down to 200, so the 100-spur win drops off.
        assertEquals(10, data.topJackpots().size());
        assertEquals(1_100L, data.topJackpots().getFirst().amount());
        assertEquals(200L, data.topJackpots().getLast().amount());
        assertEquals("P1100", data.removeLeaderboardRank(1).playerName());
        assertEquals(1_000L, data.topJackpots().getFirst().amount());
        // After rank 1 is removed, nine entries are left, so there is nothing at rank 10 and the
        // call returns null.
        assertEquals(null, data.removeLeaderboardRank(10));
    }
}
