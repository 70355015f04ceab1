/*
 * Runs the /casino command tree through TestHost: player subcommands, operator-only config and
 * stats, the admin stats, leaderboard and jackpot commands, and the refusals for missing
 * permission or bad arguments. A "[to Name]" line is a message to that player and a "[console]"
 * line is a message to the console. "[result]" is the command's return value, 1 on success and 0
 * on failure. A command with no player name in front runs from the console.
 */
package com.fenlador.casino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlador.casino.game.slots.SlotsGame;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class CommandsTest {
    @Test
    void playerCommands() {
        TestHost host = new TestHost();
        // Only Alice is an operator, so Bob's commands see the player-level subset.
        host.run("join Alice op", "join Bob");
        // With nothing pending, claim sends a message and returns 0.
        assertEquals(List.of("[to Bob] You have no pending payout.", "[result] 0"), host.run("Bob /casino claim"));
        assertTrue(host.run("Bob /casino stats").contains("[to Bob] Bob: 0 spins, 0 wins, 0 spurs wagered, 0 spurs paid, 0 jackpots, 0 spurs pending"));
        assertTrue(host.run("Bob /casino paytable").contains("[to Bob] Jackpot: creeper creeper creeper"));
        assertTrue(host.run("Bob /casino announcements status").contains("[to Bob] Jackpot-win announcements are enabled for you."));
        assertTrue(host.run("Bob /casino announcements mute").contains("[to Bob] Jackpot-win announcements are now muted for you."));
        assertTrue(host.run("Bob /casino announcements status").contains("[to Bob] Jackpot-win announcements are muted for you."));
        assertTrue(host.run("Bob /casino announcements unmute").contains("[to Bob] Jackpot-win announcements are now enabled for you."));
        assertTrue(host.run("Alice /casino stats Bob").contains("[to Alice] Bob: 0 spins, 0 wins, 0 spurs wagered, 0 spurs paid, 0 jackpots, 0 spurs pending"));
        // The RTP figures are printed to 20 decimal places. The 350 basis points match the default
        // contribution that ConfigTest reads back.
        assertEquals(List.of("[to Alice] Base RTP 0.89880000000000000000, maximum funded RTP 0.96000000000000000000, jackpot contribution 350 "
                + "basis points, jackpot chance per entry 0.00020000000000000000, spins allowed: true", "[result] 1"), host.run("Alice /casino config"));
        // The reload confirmation is sent as an "[ops]" line, not back to the console.
        assertTrue(host.run("/casino reload").containsAll(List.of("[ops] Casino configuration reloaded. Maximum funded RTP: 0.96000000000000000000", "[result] 1")));
    }

    @Test
    void adminStatsLeaderboardAndJackpotCommands() {
        TestHost host = new TestHost();
        host.run("join Alice");
        UUID alice = host.player("Alice").getUUID();
        // A 400-spur pot that the first settlement wins with a 10-spur wager and no line win. The
        // second settlement pays a 20-spur line win, so 420 spurs are now pending.
        host.data().setJackpot(400);
        host.data().settleGame(SlotsGame.ID, alice, "Alice", 0, 10, 0, true);
        host.data().settleGame(SlotsGame.ID, alice, "Alice", 1, 10, 20, false);
        // The biggest single win is the 400-spur jackpot plus its line win of 0.
        assertTrue(host.text("/casino admin stats").contains("[console] Last jackpot winner: Alice. Biggest single win: 400 spurs."));
        assertTrue(host.text("/casino admin stats reset").contains("[ops] Casino statistics reset."));
        // Resetting the statistics zeroes the counters but keeps the 420 pending spurs and the
        // jackpot. The jackpot reads 131: after the hit it went back to 131, and two 10-spur
        // wagers at 350 basis points add only 3,500 + 3,500 = 7,000, under one whole spur.
        assertTrue(host.text("/casino admin stats").startsWith("[console] Jackpot 131 spurs; 0 spins, 0 wins; 0 spurs wagered, 0 paid in line "
                + "wins, 0 paid in jackpots, net 0; 420 spurs pending; 0 jackpots won\n[result] 1"));
        // Only one jackpot has been won, so the board has rank 1 and nothing at rank 2.
        assertEquals(List.of("[console] error: No jackpot winner is currently recorded at rank 2.", "[result] 0"),
                host.run("/casino admin leaderboard remove 2"));
        assertTrue(host.run("/casino admin leaderboard remove 1").contains("[console] Removed leaderboard rank 1: Alice (400 spurs)."));

        assertTrue(host.run("/casino admin jackpot set 500").contains("[console] Jackpot: 500 spurs"));
        // Adding -600 to 500 stops at 0 rather than going negative.
        assertTrue(host.run("/casino admin jackpot add -600").contains("[console] Jackpot: 0 spurs"));
        assertTrue(host.run("/casino admin jackpot add 75").contains("[console] Jackpot: 75 spurs"));
        // With the jackpot at Long.MAX_VALUE, adding even one spur fails with an error and result
        // 0.
        host.run("/casino admin jackpot set 9223372036854775807");
        assertEquals(List.of("[console] error: Jackpot amount overflowed the supported range", "[result] 0"), host.run("/casino admin jackpot add 1"));
        // reset puts the jackpot back to the configured 131.
        assertTrue(host.run("/casino admin jackpot reset").contains("[console] Jackpot: 131 spurs"));
        assertTrue(host.run("/casino admin jackpot force-next Alice").contains("[ops] TEST ONLY: the next accepted slot spin by Alice will win the current progressive jackpot."));
        // force-next records the player's UUID in the saved data.
        assertEquals(alice, host.data().forcedNextJackpotPlayer());
        // clear-forced returns 1 while a forced win is pending and 0 when none is.
        assertTrue(host.run("/casino admin jackpot clear-forced").containsAll(List.of("[console] Cleared the pending forced jackpot test.", "[result] 1")));
        assertTrue(host.run("/casino admin jackpot clear-forced").containsAll(List.of("[console] No forced jackpot test was pending.", "[result] 0")));
    }

    @Test
    void permissionAndArgumentRefusals() {
        TestHost host = new TestHost();
        host.run("join Alice op", "join Bob");
        // None of these operator subcommands is visible to Bob, who is not an operator, so each
        // fails as an unknown command rather than with a permission message.
        for (String command : List.of("stats Alice", "config", "reload", "admin stats", "admin stats reset", "admin leaderboard remove 1",
                "admin jackpot get", "admin jackpot set 5", "admin jackpot force-next Bob")) {
            assertEquals(List.of("[to Bob] error: Unknown or incomplete command"), host.run("Bob /casino " + command), command);
        }
        // These commands act on the player who sends them, so from the console they fail.
        for (String command : List.of("claim", "stats", "announcements mute")) {
            assertEquals(List.of("[console] error: A player is required to run this command here"), host.run("/casino " + command));
        }
        // The argument bounds are a jackpot of at least 0 and a leaderboard rank of at most 10; a
        // word in place of a number fails to parse.
        assertEquals(List.of("[console] error: Long must not be less than 0, found -5"), host.run("/casino admin jackpot set -5"));
        assertEquals(List.of("[console] error: Integer must not be more than 10, found 11"), host.run("/casino admin leaderboard remove 11"));
        assertEquals(List.of("[console] error: Invalid long 'lots'"), host.run("/casino admin jackpot add lots"));
        assertEquals(List.of("[to Alice] error: No player was found"), host.run("Alice /casino admin jackpot force-next Nobody"));
        assertEquals(List.of("[to Alice] error: No player was found"), host.run("Alice /casino stats Nobody"));
        // None of the refused commands moved the jackpot from its reset value.
        assertEquals(131L, host.data().jackpot());
    }
}
