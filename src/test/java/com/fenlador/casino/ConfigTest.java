/*
 * Checks how the common TOML config is read, checked and applied on reload. It covers bet cycling
 * and spin length, the RTP limit, scaling of payouts, rewriting an older pay-rule layout, checks
 * on the currency, falling back to a default for each bad value, and refusing settings that do not
 * fit together. configure writes the file and runs reload-config. Most tests then open a machine
 * as Alice and press buttons, or read the config values and CasinoRuntime.
 */
package com.fenlador.casino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlador.casino.config.CasinoConfig;
import com.fenlador.casino.config.CasinoRuntime;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConfigTest {
    /**
     * Each test method runs on a new instance, so each gets its own host.
     */
    private final TestHost host = new TestHost();

    private void configure(String toml) {
        TestHost.writeConfig(toml);
        host.run("reload-config");
    }

    private void spinAsAlice() {
        host.run("join Alice op", "give Alice numismatics:spur 20");
        host.openMachine("Alice");
    }

    @Test
    void theFilesBetsAndSpinLengthAreUsed() {
        // The entry " 4 = 4 " has spaces around its parts and is still accepted, since both bet
        // sizes play below.
        configure("[slots]\nbetSizes = [2, 4]\njackpotEntries = [\"2=2\", \" 4 = 4 \"]\nspinDurationTicks = 40\n");
        spinAsAlice();
        assertTrue(host.run("screen").contains("[screen] text Bet: 2"));
        // "+" steps through the configured bets and wraps from the last one back to the first: 2,
        // then 4, then 2.
        assertTrue(host.run("press +", "screen").contains("[screen] text Bet: 4"));
        assertTrue(host.run("press +", "screen").contains("[screen] text Bet: 2"));
        // With spinDurationTicks = 40, nothing is settled after 39 ticks. The 40th tick settles
        // the spin and records the 2-spur wager.
        host.run("press Spin", "tick 39");
        assertEquals(0L, host.data().globalStats().spins());
        host.run("tick");
        assertEquals(2L, host.data().globalStats().wagered());
    }

    @Test
    void anRtpOverTheLimitBlocksSpinsUnlessAllowed() {
        // The configured table returns more than 0.5, so a spin is refused with a message and
        // /casino config returns 0. Setting allowRtpOverLimit lets the spin go ahead.
        configure("[slots]\nmaxTotalRtp = 0.5\n");
        spinAsAlice();
        assertTrue(host.run("press Spin").contains("[bar Alice] Spins are disabled: the configured return to player is above the allowed maximum."));
        assertTrue(host.run("/casino config").contains("[result] 0"));
        configure("[slots]\nmaxTotalRtp = 0.5\nallowRtpOverLimit = true\n");
        host.run("press Spin");
        // The 1-spur bet is taken from Alice's 20 spurs when Spin is pressed.
        assertEquals(19L, host.spurs("Alice"));
    }

    @Test
    void unscaledPayoutsAreScaledTowardTheTargetRtp() {
        configure("[slots]\nfixedPayoutMultipliers = false\n");
        // 0.95 less the 3.5% contribution and the 1-spur wager's reset seed of 131 / 5000.
        assertTrue(host.text("/casino config").contains("[console] Base RTP 0.8888000000000000,"));
        // The funded RTP ends just under the 0.95 target and never over it.
        double funded = CasinoRuntime.get().totalFundedRtp().doubleValue();
        assertTrue(funded <= 0.95 && funded > 0.9499, "payouts are scaled down, never over the target: " + funded);
    }

    @Test
    void theOlderCherryLayoutIsRewritten() {
        // The older layout: the mixed cherry, lemon, bell rule is shown as all six orders of the
        // three symbols, and "cherry, blank, blank" as a cherry in any one of the three positions
        // with "*" for the others. The word blank no longer shows.
        configure("[slots]\npayRules = [\"cherry,lemon,bell|2.0\", \"cherry,cherry,cherry|3.0\", \"lemon,lemon,lemon|4.0\", \"bell,bell,bell|5.0\", "
                + "\"bar,bar,bar|6.0\", \"diamond,diamond,diamond|8.0\", \"cherry,blank,blank|1.0\"]\n");
        host.run("join Alice");
        List<String> paytable = host.run("Alice /casino paytable");
        for (String rule : List.of("cherry lemon bell = 2x", "cherry bell lemon = 2x", "lemon cherry bell = 2x", "lemon bell cherry = 2x",
                "bell cherry lemon = 2x", "bell lemon cherry = 2x", "cherry * * = 1x", "* cherry * = 1x", "* * cherry = 1x")) {
            assertTrue(paytable.contains("[to Alice] " + rule), rule);
        }
        assertFalse(String.join("\n", paytable).contains("blank"));
    }

    @Test
    void anUnknownCoinDisablesTheCurrency() {
        // The currency list names a second coin that the item registry does not know, so the
        // currency is switched off. The spin is refused and the 20 spurs in slot 0 are left alone.
        configure("[currency]\ndenominations = [\"numismatics:spur=1\", \"numismatics:gear=8\"]\n");
        spinAsAlice();
        assertTrue(host.run("press Spin").contains("[bar Alice] The casino currency is not available."));
        assertEquals(20L, host.player("Alice").getInventory().getItem(0).getCount());
    }

    @Test
    void invalidValuesTakeTheirDefaults() {
        // Every value here is rejected and replaced by its default. The asserts show the defaults:
        // 6 denominations, bets 1, 5, 10 and 25, 7 symbols, 14 pay rules, 8 outcomes, one jackpot
        // entry for each bet, 80 ticks, a maximum RTP of 0.966, the over-limit flag off, 350 basis
        // points and a base of 131.
        configure("[currency]\ndenominations = [\"numismatics:spur=1\", \"spur=2\"]\n"
                + "[slots]\nbetSizes = [5, 0]\nsymbols = [\"cherry|minecraft:sweet_berries|0\"]\npayRules = [\"cherry,cherry|3.0\"]\n"
                + "normalOutcomes = [\"blank,blank,blank|0.0|0\"]\njackpotPattern = \"seven,seven\"\njackpotEntries = [\"5=0\"]\n"
                + "spinDurationTicks = 10\nmaxTotalRtp = 9.0\nallowRtpOverLimit = \"yes\"\n"
                + "[jackpot]\ncontributionBasisPoints = -1\nbaseAmount = 2.5\n");
        assertEquals(6, CasinoConfig.DENOMINATIONS.get().size());
        assertEquals(List.of(1L, 5L, 10L, 25L), CasinoConfig.BET_SIZES.get());
        assertEquals(7, CasinoConfig.SYMBOLS.get().size());
        assertEquals(14, CasinoConfig.PAY_RULES.get().size());
        assertEquals(8, CasinoConfig.NORMAL_OUTCOMES.get().size());
        assertEquals("seven,seven,seven", CasinoConfig.JACKPOT_PATTERN.get());
        assertEquals(List.of("1=1", "5=5", "10=10", "25=25"), CasinoConfig.JACKPOT_ENTRIES.get());
        assertEquals(List.of(80, 0.966, false, 350, 131L), List.of(CasinoConfig.SPIN_DURATION_TICKS.get(), CasinoConfig.MAX_TOTAL_RTP.get(),
                CasinoConfig.ALLOW_RTP_OVER_LIMIT.get(), CasinoConfig.JACKPOT_CONTRIBUTION_BPS.get(), CasinoConfig.JACKPOT_BASE.get()));
        assertEquals("", CasinoRuntime.get().validationError());
    }

    @Test
    void settingsThatDoNotFitTogetherAreRefusedAndTheLastGoodOnesKept() {
        // An empty file gives the defaults, which become the last good snapshot.
        configure("");
        // Each file is valid value by value but fails as a whole. In the third, the weights add up
        // to 2,800 + 5,419 = 8,219, not 10,000. In the fourth they add up to exactly 10,000, so
        // the only failure is that the outcome list's multiplier for cherry, cherry, cherry
        // differs from the pay rules.
        Map<String, String> refusals = Map.of(
                "[currency]\ndenominations = [\"numismatics:spur=1\", \"numismatics:spur=2\"]\n", "Duplicate currency item ID in denominations",
                "[currency]\ndenominations = [\"numismatics:bevel=8\"]\n", "Currency denominations must include a base item worth exactly 1 unit",
                "[slots]\nnormalOutcomes = [\"cherry,lemon,bell|2.0|2800\", \"blank,blank,blank|0.0|5419\"]\n",
                "normalOutcomes weights must total exactly 10,000 basis points",
                "[slots]\nnormalOutcomes = [\"cherry,lemon,bell|2.0|2800\", \"cherry,cherry,cherry|4.0|160\", \"lemon,lemon,lemon|4.0|110\", "
                        + "\"bell,bell,bell|5.0|75\", \"bar,bar,bar|6.0|60\", \"diamond,diamond,diamond|8.0|51\", \"cherry,blank,blank|1.0|1325\", "
                        + "\"blank,blank,blank|0.0|5419\"]\n", "normalOutcomes and payRules disagree for cherry,cherry,cherry",
                "[slots]\njackpotPattern = \"seven,seven,plum\"\n", "Unknown slot symbol: plum");
        CasinoRuntime.Snapshot good = CasinoRuntime.get();
        // For each refused file, /casino reload reports the reason and returns 0, and the runtime
        // snapshot stays equal to the good one.
        refusals.forEach((toml, message) -> {
            configure(toml);
            assertEquals(List.of("[console] error: Casino configuration reload failed: " + message, "[result] 0"), host.run("/casino reload"));
            assertEquals(good, CasinoRuntime.get());
        });
    }
}
