/*
 * Draws three-reel slot results and computes their expected returns. A spin first picks a normal
 * result, in one of two ways: from weighted configured outcomes, or by drawing one symbol per reel
 * and redrawing any draw that lands on the jackpot pattern. It then scales the bet by that
 * result's multiplier, rounds the payout stochastically and rolls each jackpot entry separately.
 * Multipliers are fixed-point longs in basis points. The theoretical methods mirror both selection
 * modes and condition reel draws on missing the jackpot pattern, and the funded-RTP check adds
 * each bet size's jackpot reset share on top. Every random value comes from the caller's
 * generator.
 */
package com.fenlador.casino.game.slots;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.random.RandomGenerator;

public final class SlotMath {
    /**
     * Fixed-point scale for multipliers: 10,000 basis points equal 1x, and BigDecimal.valueOf(bp,
     * 4) turns 15,000 into 1.5000.
     */
    public static final long BASIS_POINTS = 10_000L;

    private SlotMath() {
    }

    /**
     * Uses an unscaled payout, one jackpot entry and a zero chance, and nextDouble() is never
     * below zero, so this overload never reports a jackpot.
     */
    public static SlotOutcome spin(SlotDefinition definition, long bet, RandomGenerator random) {
        return spin(definition, bet, random, BigDecimal.ONE, 1, BigDecimal.ZERO);
    }

    /**
     * Draws from random in a fixed order: normal result, payout rounding, then up to
     * jackpotEntries jackpot rolls, so a seeded generator replays the same sequence. A jackpot
     * only swaps the displayed symbols for the jackpot pattern, and the normal payout is still
     * returned alongside it.
     */
    public static SlotOutcome spin(
            SlotDefinition definition,
            long bet,
            RandomGenerator random,
            BigDecimal normalPayoutScale,
            int jackpotEntries,
            BigDecimal singleEntryJackpotChance
    ) {
        if (jackpotEntries <= 0) {
            throw new IllegalArgumentException("Jackpot entries must be positive");
        }
        if (singleEntryJackpotChance.signum() < 0 || singleEntryJackpotChance.compareTo(BigDecimal.ONE) > 0) {
            throw new IllegalArgumentException("Single-entry jackpot chance must be between zero and one");
        }

        NormalSelection normal = selectNormalResult(definition, random);
        List<String> normalResult = normal.symbols();
        long multiplier = normal.multiplierBasisPoints();
        // Example: bet 100 at 15,000 basis points with scale 0.95 gives 142.5, which rounds to 142
        // or 143 with equal odds.
        BigDecimal exactPayout = BigDecimal.valueOf(bet)
                .multiply(BigDecimal.valueOf(multiplier, 4))
                .multiply(normalPayoutScale);
        long payout = stochasticRound(exactPayout, random);
        boolean jackpot = hitsJackpot(random, jackpotEntries, singleEntryJackpotChance);
        List<String> displayResult = jackpot ? definition.jackpotPattern() : normalResult;
        return new SlotOutcome(displayResult, payout, jackpot);
    }

    /**
     * Makes the same normal draw and payout as spin, but skips the jackpot rolls and always flags
     * a jackpot, so it consumes fewer random values than spin.
     */
    public static SlotOutcome forcedJackpot(
            SlotDefinition definition,
            long bet,
            RandomGenerator random,
            BigDecimal normalPayoutScale
    ) {
        NormalSelection normal = selectNormalResult(definition, random);
        List<String> normalResult = normal.symbols();
        long multiplier = normal.multiplierBasisPoints();
        BigDecimal exactPayout = BigDecimal.valueOf(bet)
                .multiply(BigDecimal.valueOf(multiplier, 4))
                .multiply(normalPayoutScale);
        return new SlotOutcome(definition.jackpotPattern(), stochasticRound(exactPayout, random), true);
    }

    /**
     * Expected return per unit bet, excluding jackpots. With configured outcomes this is the
     * weight-averaged multiplier: weights 90 at 0x and 10 at 5x over a total of 100 give 10 × 5 /
     * 100 = 0.5.
     */
    public static BigDecimal theoreticalBaseRtp(SlotDefinition definition) {
        if (!definition.normalOutcomes().isEmpty()) {
            BigDecimal total = BigDecimal.valueOf(definition.normalOutcomeTotalWeight());
            return definition.normalOutcomes().stream()
                    .map(outcome -> BigDecimal.valueOf(outcome.weight())
                            .multiply(BigDecimal.valueOf(outcome.multiplierBasisPoints(), 4))
                            .divide(total, 20, RoundingMode.HALF_UP))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
        }

        // Without configured outcomes, every ordered symbol triple is enumerated, so the cost
        // grows with the cube of the symbol count.
        BigDecimal totalWeight = BigDecimal.valueOf(definition.totalWeight());
        BigDecimal expected = BigDecimal.ZERO;
        // Spins redraw reels that hit the jackpot pattern, so each remaining triple's probability
        // is divided by this value to match that conditional distribution.
        BigDecimal normalOutcomeProbability = BigDecimal.ONE.subtract(jackpotPatternProbability(definition));
        if (normalOutcomeProbability.signum() <= 0) {
            throw new IllegalArgumentException("At least one non-jackpot normal reel outcome is required");
        }
        for (SymbolDefinition first : definition.symbols()) {
            for (SymbolDefinition second : definition.symbols()) {
                for (SymbolDefinition third : definition.symbols()) {
                    List<String> result = List.of(first.id(), second.id(), third.id());
                    // Overlapping rules do not stack: only the highest matching multiplier counts,
                    // as in matchingMultiplier.
                    long multiplier = definition.payRules().stream()
                            .filter(rule -> rule.matches(result))
                            .mapToLong(PayRule::multiplierBasisPoints)
                            .max()
                            .orElse(0L);
                    // The cast comes first, so the whole weight product is multiplied in long.
                    BigDecimal weight = BigDecimal.valueOf((long) first.weight() * second.weight() * third.weight());
                    if (!matches(definition.jackpotPattern(), result)) {
                        BigDecimal probability = weight
                                .divide(totalWeight.pow(3), 20, RoundingMode.HALF_UP)
                                .divide(normalOutcomeProbability, 20, RoundingMode.HALF_UP);
                        expected = expected.add(probability.multiply(BigDecimal.valueOf(multiplier, 4)));
                    }
                }
            }
        }
        return expected;
    }

    /**
     * Probability that a normal result pays anything, computed over the same two modes and with
     * the same jackpot conditioning as theoreticalBaseRtp.
     */
    public static BigDecimal theoreticalNormalWinRate(SlotDefinition definition) {
        if (!definition.normalOutcomes().isEmpty()) {
            BigDecimal total = BigDecimal.valueOf(definition.normalOutcomeTotalWeight());
            return definition.normalOutcomes().stream()
                    .filter(outcome -> outcome.multiplierBasisPoints() > 0L)
                    .map(outcome -> BigDecimal.valueOf(outcome.weight())
                            .divide(total, 20, RoundingMode.HALF_UP))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
        }

        BigDecimal totalWeight = BigDecimal.valueOf(definition.totalWeight());
        BigDecimal normalOutcomeProbability = BigDecimal.ONE.subtract(jackpotPatternProbability(definition));
        if (normalOutcomeProbability.signum() <= 0) {
            throw new IllegalArgumentException("At least one non-jackpot normal reel outcome is required");
        }
        BigDecimal wins = BigDecimal.ZERO;
        for (SymbolDefinition first : definition.symbols()) {
            for (SymbolDefinition second : definition.symbols()) {
                for (SymbolDefinition third : definition.symbols()) {
                    List<String> result = List.of(first.id(), second.id(), third.id());
                    if (matches(definition.jackpotPattern(), result)) {
                        continue;
                    }
                    boolean pays = matchingMultiplier(definition, result) > 0L;
                    if (pays) {
                        wins = wins.add(BigDecimal.valueOf((long) first.weight() * second.weight() * third.weight()));
                    }
                }
            }
        }
        return wins.divide(totalWeight.pow(3), 20, RoundingMode.HALF_UP)
                .divide(normalOutcomeProbability, 20, RoundingMode.HALF_UP);
    }

    /**
     * Multiplies weight over total weight for each pattern position, rounding each factor to 16
     * places: symbol weights 2, 2 and 1 out of 10 give 0.2 × 0.2 × 0.1 = 0.004.
     */
    public static BigDecimal jackpotPatternProbability(SlotDefinition definition) {
        BigDecimal probability = BigDecimal.ONE;
        BigDecimal totalWeight = BigDecimal.valueOf(definition.totalWeight());
        for (String id : definition.jackpotPattern()) {
            probability = probability.multiply(BigDecimal.valueOf(definition.symbol(id).weight())
                    .divide(totalWeight, 16, RoundingMode.HALF_UP));
        }
        return probability;
    }

    /**
     * Chance that at least one of n independent entries hits, matching how hitsJackpot rolls them:
     * p 0.01 with 2 entries gives 1 − 0.99² = 0.0199.
     */
    public static BigDecimal tierJackpotProbability(BigDecimal singleEntryChance, int jackpotEntries) {
        if (jackpotEntries <= 0) {
            throw new IllegalArgumentException("Jackpot entries must be positive");
        }
        if (singleEntryChance.signum() < 0 || singleEntryChance.compareTo(BigDecimal.ONE) > 0) {
            throw new IllegalArgumentException("Single-entry jackpot chance must be between zero and one");
        }
        return BigDecimal.ONE.subtract(BigDecimal.ONE.subtract(singleEntryChance).pow(jackpotEntries));
    }

    /**
     * Worst case over all bet sizes of base RTP plus the contribution share plus the expected
     * reset amount per unit bet. Example: base 0.90, 100 basis points, reset 1,000, bet 10 and
     * chance 0.0001 give 0.90 + 0.01 + 0.01 = 0.92. Smaller bets yield larger reset shares.
     */
    public static BigDecimal maximumFundedRtp(
            SlotDefinition definition,
            int contributionBasisPoints,
            long resetAmount,
            BigDecimal singleEntryChance,
            List<Long> betSizes,
            Map<Long, Integer> jackpotEntries
    ) {
        if (contributionBasisPoints < 0 || resetAmount < 0L || betSizes.isEmpty()) {
            throw new IllegalArgumentException("Funded RTP inputs must be non-negative and include a bet size");
        }
        BigDecimal baseRtp = theoreticalBaseRtp(definition);
        BigDecimal contributionRtp = BigDecimal.valueOf(contributionBasisPoints, 4);
        // The list was checked to be non-empty above, so orElseThrow cannot fire. The peek check
        // runs as max pulls each element.
        return betSizes.stream()
                .peek(bet -> {
                    if (bet <= 0L) {
                        throw new IllegalArgumentException("Bet sizes must be positive");
                    }
                })
                .map(bet -> {
                    // A bet size absent from the map counts as zero entries and is rejected.
                    int entries = jackpotEntries.getOrDefault(bet, 0);
                    if (entries <= 0) {
                        throw new IllegalArgumentException("Every bet size must have positive jackpot entries");
                    }
                    BigDecimal chance = tierJackpotProbability(singleEntryChance, entries);
                    return baseRtp.add(contributionRtp)
                            .add(chance.multiply(BigDecimal.valueOf(resetAmount))
                                    .divide(BigDecimal.valueOf(bet), 16, RoundingMode.HALF_UP));
                })
                .max(BigDecimal::compareTo)
                .orElseThrow();
    }

    /**
     * Parses decimal text into basis points, rounding half up: "2.5" becomes 25,000 and "0.00015"
     * becomes 2. Malformed text throws NumberFormatException, and values beyond the long range
     * throw ArithmeticException.
     */
    public static long parseMultiplierBasisPoints(String value) {
        return new BigDecimal(value.trim()).multiply(BigDecimal.valueOf(BASIS_POINTS))
                .setScale(0, RoundingMode.HALF_UP)
                .longValueExact();
    }

    /**
     * Weighted pick that subtracts each weight from a roll in [0, total) until the roll goes
     * negative. Weights 5, 3, 2 with roll 6 leave 1, then −2, so the second symbol wins. The last
     * symbol is returned when the weights sum to less than the total.
     */
    private static SymbolDefinition select(SlotDefinition definition, RandomGenerator random) {
        long roll = random.nextLong(definition.totalWeight());
        for (SymbolDefinition symbol : definition.symbols()) {
            roll -= symbol.weight();
            if (roll < 0) {
                return symbol;
            }
        }
        return definition.symbols().getLast();
    }

    private static NormalSelection selectNormalResult(SlotDefinition definition, RandomGenerator random) {
        if (!definition.normalOutcomes().isEmpty()) {
            return selectConfiguredOutcome(definition, random);
        }
        // Rejection sampling tries up to 64 three-reel draws, and the exception follows only if
        // every one matches the jackpot pattern.
        for (int attempt = 0; attempt < 64; attempt++) {
            List<String> result = new ArrayList<>(3);
            for (int reel = 0; reel < 3; reel++) {
                result.add(select(definition, random).id());
            }
            if (!matches(definition.jackpotPattern(), result)) {
                return new NormalSelection(result, matchingMultiplier(definition, result));
            }
        }
        throw new IllegalArgumentException("Unable to select a non-jackpot normal reel outcome");
    }

    /**
     * Only the outcome choice is weighted. For 0x, 1x and 2x outcomes the displayed symbols are
     * redrawn, so the configured symbols serve only as a fallback for those.
     */
    private static NormalSelection selectConfiguredOutcome(SlotDefinition definition, RandomGenerator random) {
        long roll = random.nextLong(definition.normalOutcomeTotalWeight());
        for (NormalOutcomeDefinition outcome : definition.normalOutcomes()) {
            roll -= outcome.weight();
            if (roll < 0) {
                if (outcome.multiplierBasisPoints() == 0L) {
                    return new NormalSelection(selectRandomNonPayingDisplay(definition, random, outcome.symbols()), 0L);
                }
                // 1x and 2x wins get a randomly drawn reel display with the same multiplier
                if (outcome.multiplierBasisPoints() == 1L * BASIS_POINTS || outcome.multiplierBasisPoints() == 2L * BASIS_POINTS) {
                    return new NormalSelection(selectRandomPayingDisplay(definition, random, outcome.multiplierBasisPoints(), outcome.symbols()), outcome.multiplierBasisPoints());
                }
                return new NormalSelection(outcome.symbols(), outcome.multiplierBasisPoints());
            }
        }
        // Reached only when the outcome weights sum to less than the total weight.
        throw new IllegalStateException("Unable to select configured normal slot outcome");
    }

    /**
     * Tries 256 reel draws, and if none qualifies the configured symbols are shown as given.
     */
    private static List<String> selectRandomNonPayingDisplay(SlotDefinition definition, RandomGenerator random, List<String> fallback) {
        for (int attempt = 0; attempt < 256; attempt++) {
            List<String> result = List.of(select(definition, random).id(), select(definition, random).id(), select(definition, random).id());
            if (isNonPayingDisplay(definition, result)) {
                return result;
            }
        }
        return fallback;
    }

    /**
     * Also requires at least two distinct symbols, so a triple of one symbol never shows as a
     * loss, even when no rule pays it.
     */
    static boolean isNonPayingDisplay(SlotDefinition definition, List<String> result) {
        return !matches(definition.jackpotPattern(), result)
                && matchingMultiplier(definition, result) == 0L
                && result.stream().distinct().count() > 1L;
    }

    /**
     * Accepts a draw only when its best rule pays exactly the target multiplier and the draw
     * misses the jackpot pattern.
     */
    private static List<String> selectRandomPayingDisplay(SlotDefinition definition, RandomGenerator random, long multiplierBasisPoints, List<String> fallback) {
        for (int attempt = 0; attempt < 256; attempt++) {
            List<String> result = List.of(select(definition, random).id(), select(definition, random).id(), select(definition, random).id());
            if (!matches(definition.jackpotPattern(), result) && matchingMultiplier(definition, result) == multiplierBasisPoints) {
                return result;
            }
        }
        return fallback;
    }

    private static long matchingMultiplier(SlotDefinition definition, List<String> result) {
        return definition.payRules().stream()
                .filter(rule -> rule.matches(result))
                .mapToLong(PayRule::multiplierBasisPoints)
                .max()
                .orElse(0L);
    }

    private static boolean hitsJackpot(RandomGenerator random, int entries, BigDecimal singleEntryChance) {
        for (int entry = 0; entry < entries; entry++) {
            // Each entry is an independent roll, and the first hit ends the loop, so later entries
            // consume no random values.
            if (random.nextDouble() < singleEntryChance.doubleValue()) {
                return true;
            }
        }
        return false;
    }

    // Rounds up with probability equal to the fractional part, so the expected value is preserved
    private static long stochasticRound(BigDecimal exactValue, RandomGenerator random) {
        // Zero and negative amounts pay nothing. Example: 12.3 has floor 12 and fraction 0.3, so
        // it returns 13 with probability 0.3 and 12 otherwise.
        if (exactValue.signum() <= 0) {
            return 0L;
        }
        long floor = exactValue.setScale(0, RoundingMode.FLOOR).longValueExact();
        BigDecimal fraction = exactValue.subtract(BigDecimal.valueOf(floor));
        return fraction.signum() > 0 && random.nextDouble() < fraction.doubleValue()
                ? Math.addExact(floor, 1L)
                : floor;
    }

    /**
     * A "*" in the pattern matches any symbol. Only the first three positions are compared, so
     * both lists need at least three entries.
     */
    private static boolean matches(List<String> pattern, List<String> result) {
        for (int i = 0; i < 3; i++) {
            if (!"*".equals(pattern.get(i)) && !pattern.get(i).equals(result.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pairs the displayed symbols with the multiplier actually paid. For redrawn displays the
     * symbols come from draws separate from the outcome choice.
     */
    private record NormalSelection(List<String> symbols, long multiplierBasisPoints) {
    }
}
