/*
 * Checks the slot math against a hand-built copy of the default paytable and a two-symbol reel
 * set. It covers weighted outcome draws, drawing the reels directly when no outcome list exists,
 * jackpot hits, stochastic rounding, the RTP and win-rate figures, funded RTP and its refusals,
 * multiplier parsing and the records' shape checks. A pattern has three comma-separated entries,
 * one per reel, and * matches any symbol.
 */
package com.fenlador.casino.game.slots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class SlotMathTest {
    private static final ResourceLocation ICON = ResourceLocation.withDefaultNamespace("paper");

    private static SymbolDefinition symbol(String id, int weight) {
        return new SymbolDefinition(id, ICON, weight);
    }

    /**
     * The multiplier text is parsed to basis points, so "2.0" becomes 20000.
     */
    private static PayRule rule(String pattern, String multiplier) {
        return new PayRule(List.of(pattern.split(",")), SlotMath.parseMultiplierBasisPoints(multiplier));
    }

    private static NormalOutcomeDefinition outcome(String pattern, String multiplier, int weight) {
        return new NormalOutcomeDefinition(List.of(pattern.split(",")), SlotMath.parseMultiplierBasisPoints(multiplier), weight);
    }

    /** The default paytable of the config. */
    private static SlotDefinition defaults() {
        // Symbol weights total 160: 26, 34, 24, 16, 11, 16 and 33.
        List<PayRule> rules = new ArrayList<>();
        // Each of the six orders of cherry, lemon and bell pays 2x.
        for (String order : List.of("cherry,lemon,bell", "cherry,bell,lemon", "lemon,cherry,bell", "lemon,bell,cherry", "bell,cherry,lemon", "bell,lemon,cherry")) {
            rules.add(rule(order, "2.0"));
        }
        rules.addAll(List.of(rule("cherry,cherry,cherry", "3.0"), rule("lemon,lemon,lemon", "4.0"), rule("bell,bell,bell", "5.0"),
                rule("bar,bar,bar", "6.0"), rule("diamond,diamond,diamond", "8.0"), rule("cherry,*,*", "1.0"), rule("*,cherry,*", "1.0"),
                rule("*,*,cherry", "1.0")));
        // Outcome weights total exactly 10000, and blank,blank,blank holds 5419 of them, so 4581
        // pay; the weighted multipliers sum to 2800 at 2x, 160 at 3x, 110 at 4x, 75 at 5x, 60 at
        // 6x, 51 at 8x and 1325 at 1x, which is 8988, an RTP of 0.8988.
        return new SlotDefinition(
                List.of(symbol("cherry", 26), symbol("lemon", 34), symbol("bell", 24), symbol("bar", 16), symbol("diamond", 11),
                        symbol("seven", 16), symbol("blank", 33)),
                rules, List.of("seven", "seven", "seven"),
                List.of(outcome("cherry,lemon,bell", "2.0", 2800), outcome("cherry,cherry,cherry", "3.0", 160), outcome("lemon,lemon,lemon", "4.0", 110),
                        outcome("bell,bell,bell", "5.0", 75), outcome("bar,bar,bar", "6.0", 60), outcome("diamond,diamond,diamond", "8.0", 51),
                        outcome("cherry,blank,blank", "1.0", 1325), outcome("blank,blank,blank", "0.0", 5419)));
    }

    /** Two equally likely symbols; a,a,a is the jackpot, b,b,b pays 2x and a,b,* pays nothing. */
    private static SlotDefinition reelsOnly() {
        // With no outcome list the spin draws the reels itself, giving eight equally likely
        // combinations.
        return new SlotDefinition(List.of(symbol("a", 1), symbol("b", 1)), List.of(rule("b,b,b", "2.0"), rule("a,b,*", "0.0")), List.of("a", "a", "a"));
    }

    private static long shownMultiplier(SlotDefinition slot, List<String> symbols) {
        // Takes the best single matching rule, not a sum: cherry,lemon,bell matches the 2x order
        // rule and cherry,*,* at 1x, so it shows 20000.
        return slot.payRules().stream().filter(rule -> rule.matches(symbols)).mapToLong(PayRule::multiplierBasisPoints).max().orElse(0L);
    }

    @Test
    void configuredDrawFollowsTheWeightsAndShowsRowsThatPayWhatItPays() {
        SlotDefinition slot = defaults();
        Random random = new Random(7);
        Map<Long, Integer> payouts = new HashMap<>();
        // At a bet of 1, normalPayout times BASIS_POINTS must equal the best rule matching the
        // shown reels.
        for (int spin = 0; spin < 20_000; spin++) {
            SlotOutcome outcome = SlotMath.spin(slot, 1, random);
            assertFalse(outcome.jackpot());
            assertEquals(outcome.normalPayout() * SlotMath.BASIS_POINTS, shownMultiplier(slot, outcome.symbols()), outcome.toString());
            if (outcome.normalPayout() == 0) {
                // A losing draw must also be a display that isNonPayingDisplay accepts.
                assertTrue(SlotMath.isNonPayingDisplay(slot, outcome.symbols()), outcome.toString());
            }
            payouts.merge(outcome.normalPayout(), 1, Integer::sum);
        }
        // No outcome pays 7x, so a payout of 7 never appears.
        assertEquals(Set.of(0L, 1L, 2L, 3L, 4L, 5L, 6L, 8L), payouts.keySet());
        // Observed shares must sit within 0.015 of 5419, 2800 and 1325 out of 10000.
        assertEquals(0.5419, payouts.get(0L) / 20_000.0, 0.015);
        assertEquals(0.2800, payouts.get(2L) / 20_000.0, 0.015);
        assertEquals(0.1325, payouts.get(1L) / 20_000.0, 0.015);
    }

    @Test
    void reelFallbackNeverDrawsTheJackpotPatternAndPaysWhatItShows() {
        SlotDefinition slot = reelsOnly();
        Random random = new Random(11);
        for (int spin = 0; spin < 2_000; spin++) {
            // At a bet of 3, b,b,b pays 2x times 3 = 6, and every other drawable combination pays
            // 0, a,b,* included at 0x.
            SlotOutcome outcome = SlotMath.spin(slot, 3, random);
            assertFalse(outcome.symbols().equals(List.of("a", "a", "a")));
            assertEquals(outcome.symbols().equals(List.of("b", "b", "b")) ? 6L : 0L, outcome.normalPayout());
        }
        // With *,*,* as the jackpot pattern every combination is the jackpot, leaving nothing to
        // draw.
        SlotDefinition allJackpot = new SlotDefinition(slot.symbols(), slot.payRules(), List.of("*", "*", "*"));
        assertThrows(IllegalArgumentException.class, () -> SlotMath.spin(allJackpot, 1, random));
    }

    @Test
    void jackpotHitsShowTheJackpotPatternAndStillPayTheLine() {
        SlotDefinition slot = defaults();
        Random random = new Random(3);
        // With the final argument at one this draw is a jackpot, and the reels show the seven
        // pattern.
        SlotOutcome hit = SlotMath.spin(slot, 1, random, BigDecimal.ONE, 1, BigDecimal.ONE);
        assertTrue(hit.jackpot());
        assertEquals(List.of("seven", "seven", "seven"), hit.symbols());
        SlotOutcome forced = SlotMath.forcedJackpot(slot, 10, random, BigDecimal.ONE);
        assertTrue(forced.jackpot() && forced.symbols().equals(slot.jackpotPattern()));
        // A bet of 10 times each line multiplier gives 0 to 80 in steps of ten; no line pays 7x,
        // so 70 is absent.
        assertTrue(List.of(0L, 10L, 20L, 30L, 40L, 50L, 60L, 80L).contains(forced.normalPayout()));
        // A zero int argument and a final argument of 1.5 are both refused.
        assertThrows(IllegalArgumentException.class, () -> SlotMath.spin(slot, 1, random, BigDecimal.ONE, 0, BigDecimal.ZERO));
        assertThrows(IllegalArgumentException.class, () -> SlotMath.spin(slot, 1, random, BigDecimal.ONE, 1, new BigDecimal("1.5")));
    }

    @Test
    void stochasticRoundingKeepsTheExpectedPayout() {
        // The only outcome is a,a,a at 1x, so every draw pays 1x.
        SlotDefinition oneX = new SlotDefinition(List.of(symbol("a", 1), symbol("b", 1)), List.of(rule("a,a,a", "1.0")), List.of("b", "b", "b"),
                List.of(outcome("a,a,a", "1.0", 1)));
        Random random = new Random(5);
        long total = 0L;
        for (int spin = 0; spin < 20_000; spin++) {
            // A bet of 3 at 1x scaled by 0.25 is 0.75 spurs, which must round to 0 or 1 so the
            // mean stays near 0.75.
            long payout = SlotMath.spin(oneX, 3, random, new BigDecimal("0.25"), 1, BigDecimal.ZERO).normalPayout();
            assertTrue(payout == 0L || payout == 1L);
            total += payout;
        }
        assertEquals(0.75, total / 20_000.0, 0.015);
    }

    @Test
    void rtpAndWinRateFigures() {
        // compareTo ignores scale, so 0.8988 matches however many decimals the result carries.
        assertEquals(0, new BigDecimal("0.8988").compareTo(SlotMath.theoreticalBaseRtp(defaults())));
        assertEquals(0, new BigDecimal("0.4581").compareTo(SlotMath.theoreticalNormalWinRate(defaults())));
        // Seven of the eight combinations are not the jackpot; one of those, b,b,b, pays 2x.
        assertEquals(2.0 / 7.0, SlotMath.theoreticalBaseRtp(reelsOnly()).doubleValue(), 1e-12);
        assertEquals(1.0 / 7.0, SlotMath.theoreticalNormalWinRate(reelsOnly()).doubleValue(), 1e-12);
        // a,a,a is one of the eight equally likely combinations.
        assertEquals(0.125, SlotMath.jackpotPatternProbability(reelsOnly()).doubleValue(), 1e-12);
    }

    @Test
    void tierAndFundedRtpWithTheirRefusals() {
        // One minus 0.99 to the third power: 1 - 0.970299 = 0.029701.
        assertEquals(0, new BigDecimal("0.029701").compareTo(SlotMath.tierJackpotProbability(new BigDecimal("0.01"), 3)));
        assertThrows(IllegalArgumentException.class, () -> SlotMath.tierJackpotProbability(new BigDecimal("0.01"), 0));
        assertThrows(IllegalArgumentException.class, () -> SlotMath.tierJackpotProbability(new BigDecimal("-0.01"), 1));

        BigDecimal chance = new BigDecimal("0.0002");
        Map<Long, Integer> entries = Map.of(1L, 1, 5L, 5, 10L, 10, 25L, 25);
        // The 1-spur wager gains most from the reset: 0.8988 + 0.035 + 0.0002 * 131.
        assertEquals(0.96, SlotMath.maximumFundedRtp(defaults(), 350, 131, chance, List.of(1L, 5L, 10L, 25L), entries).doubleValue(), 1e-12);
        // Refused in turn: a negative first amount, an empty bet list, a bet of 2 absent from the
        // entries map, and a bet of 0 even when it is mapped.
        assertThrows(IllegalArgumentException.class, () -> SlotMath.maximumFundedRtp(defaults(), -1, 131, chance, List.of(1L), entries));
        assertThrows(IllegalArgumentException.class, () -> SlotMath.maximumFundedRtp(defaults(), 350, 131, chance, List.of(), entries));
        assertThrows(IllegalArgumentException.class, () -> SlotMath.maximumFundedRtp(defaults(), 350, 131, chance, List.of(2L), entries));
        assertThrows(IllegalArgumentException.class, () -> SlotMath.maximumFundedRtp(defaults(), 350, 131, chance, List.of(0L), Map.of(0L, 1)));
    }

    @Test
    void multiplierParsing() {
        // 1x is 10000 basis points, so 1.5 gives 15000, and surrounding spaces are trimmed.
        assertEquals(15_000L, SlotMath.parseMultiplierBasisPoints("1.5"));
        assertEquals(30_000L, SlotMath.parseMultiplierBasisPoints(" 3 "));
        assertEquals(1L, SlotMath.parseMultiplierBasisPoints("0.00005"), "more than four places round half up");
        assertEquals(0L, SlotMath.parseMultiplierBasisPoints("0.00004"));
        assertThrows(NumberFormatException.class, () -> SlotMath.parseMultiplierBasisPoints("two"));
        // 1e30 scaled to basis points cannot fit in a long.
        assertThrows(ArithmeticException.class, () -> SlotMath.parseMultiplierBasisPoints("1e30"));
    }

    @Test
    void recordsRefuseInvalidShapes() {
        // Each construction breaks one rule: a two-entry pattern, a negative multiplier, a
        // two-entry outcome, a negative outcome multiplier, a zero outcome weight, a blank symbol
        // id, a zero symbol weight, no symbols, a two-entry jackpot pattern, an outcome naming the
        // unknown symbol z, an outcome equal to the jackpot pattern, and a lookup of a symbol that
        // does not exist.
        List<Runnable> invalid = List.of(
                () -> new PayRule(List.of("a", "b"), 1L),
                () -> new PayRule(List.of("a", "b", "c"), -1L),
                () -> new NormalOutcomeDefinition(List.of("a", "a"), 0L, 1),
                () -> new NormalOutcomeDefinition(List.of("a", "a", "a"), -1L, 1),
                () -> new NormalOutcomeDefinition(List.of("a", "a", "a"), 0L, 0),
                () -> new SymbolDefinition(" ", ICON, 1),
                () -> new SymbolDefinition("a", ICON, 0),
                () -> new SlotDefinition(List.of(), List.of(), List.of("a", "a", "a")),
                () -> new SlotDefinition(List.of(symbol("a", 1)), List.of(), List.of("a", "a")),
                () -> new SlotDefinition(List.of(symbol("a", 1)), List.of(), List.of("a", "a", "a"), List.of(outcome("a,a,z", "0", 1))),
                () -> new SlotDefinition(List.of(symbol("a", 1)), List.of(), List.of("a", "a", "a"), List.of(outcome("a,a,a", "0", 1))),
                () -> reelsOnly().symbol("z"));
        invalid.forEach(construction -> assertThrows(IllegalArgumentException.class, construction::run));

        assertTrue(rule("*,b,*", "1").matches(List.of("x", "b", "y")));
        assertFalse(rule("*,b,*", "1").matches(List.of("x", "c", "y")));
        List<String> symbols = new ArrayList<>(List.of("a", "b", "c"));
        // Changing the source list afterwards must not change the outcome's symbols.
        SlotOutcome outcome = new SlotOutcome(symbols, 0L, false);
        symbols.set(0, "z");
        assertEquals(List.of("a", "b", "c"), outcome.symbols());
    }
}
