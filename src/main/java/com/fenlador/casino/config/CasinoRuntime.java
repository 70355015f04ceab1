/*
 * Builds an immutable snapshot of casino settings from CasinoConfig values. It parses currency
 * denominations, bet sizes, slot symbols, pay rules, the jackpot pattern and weighted normal
 * outcomes, cross-checks them, and derives per-bet RTP tier settings. The snapshot is published
 * through one volatile static field, which reload assigns only after every check passes. get loads
 * lazily on first use. reloadOrDisable turns a failed first load into a hard-coded fallback
 * snapshot carrying the error message, and keeps the previous snapshot when a later reload fails.
 */
package com.fenlador.casino.config;

import com.fenlador.casino.FenlaDorCasino;
import com.fenlador.casino.economy.CurrencyDefinition;
import com.fenlador.casino.game.slots.NormalOutcomeDefinition;
import com.fenlador.casino.game.slots.PayRule;
import com.fenlador.casino.game.slots.SlotDefinition;
import com.fenlador.casino.game.slots.SlotMath;
import com.fenlador.casino.game.slots.SymbolDefinition;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class CasinoRuntime {
    /**
     * Null until the first successful load or fallback. It is written only inside the synchronized
     * methods and is volatile, so get can read it without taking the lock.
     */
    private static volatile Snapshot current;

    private CasinoRuntime() {
    }

    /**
     * Any parse or validation exception propagates out before current is assigned, so a failed
     * reload never publishes a partial snapshot.
     */
    public static synchronized Snapshot reload() {
        // Sorted by value with the highest first, e.g. sun=4096 ahead of spur=1 in the fallback
        // set.
        List<CurrencyDefinition> denominations = CasinoConfig.DENOMINATIONS.get().stream()
                .map(CasinoRuntime::parseCurrency)
                .sorted(Comparator.comparingLong(CurrencyDefinition::value).reversed())
                .toList();
        if (denominations.stream().map(CurrencyDefinition::itemId).distinct().count() != denominations.size()) {
            throw new IllegalArgumentException("Duplicate currency item ID in denominations");
        }
        // A denomination worth exactly 1 is required in addition to the list being non-empty.
        if (denominations.isEmpty() || denominations.stream().noneMatch(denomination -> denomination.value() == 1)) {
            throw new IllegalArgumentException("Currency denominations must include a base item worth exactly 1 unit");
        }

        List<Long> bets = CasinoConfig.BET_SIZES.get().stream()
                .map(Number::longValue)
                .distinct()
                .sorted()
                .toList();
        if (bets.isEmpty() || bets.stream().anyMatch(bet -> bet <= 0L)) {
            throw new IllegalArgumentException("At least one positive bet size is required");
        }

        List<SymbolDefinition> symbols = CasinoConfig.SYMBOLS.get().stream()
                .map(CasinoRuntime::parseSymbol)
                .toList();
        if (symbols.stream().map(SymbolDefinition::id).distinct().count() != symbols.size()) {
            throw new IllegalArgumentException("Duplicate symbol ID in symbols");
        }
        List<PayRule> rules = CasinoConfig.PAY_RULES.get().stream()
                .map(CasinoRuntime::parseRule)
                .toList();
        List<String> jackpotPattern = parsePattern(CasinoConfig.JACKPOT_PATTERN.get());
        List<NormalOutcomeDefinition> normalOutcomes = CasinoConfig.NORMAL_OUTCOMES.get().stream()
                .map(CasinoRuntime::parseNormalOutcome)
                .toList();
        // The legacy rule layout is rewritten before the outcome consistency check below, so that
        // check sees the rewritten rules.
        if (usesLegacyCherryReturnLayout(rules, normalOutcomes))
            rules = modernizeCherryReturnRules(rules);
        // Outcome weights are basis points of probability. In the fallback set,
        // 2800+160+110+75+60+51+1325+5419 = 10000.
        if (normalOutcomes.stream().mapToLong(NormalOutcomeDefinition::weight).sum() != 10_000L)
            throw new IllegalArgumentException("normalOutcomes weights must total exactly 10,000 basis points");
        SlotDefinition slot = new SlotDefinition(symbols, rules, jackpotPattern, normalOutcomes);

        // Verify every symbol referenced by a pay rule or the jackpot pattern exists.
        for (PayRule rule : rules) for (String id : rule.pattern()) if (!"*".equals(id)) slot.symbol(id);
        for (String id : jackpotPattern) slot.symbol(id);
        // Each outcome's multiplier must equal the highest multiplier among the rules matching its
        // symbols, or 0 if none match. A 0.0 outcome therefore passes only when no positive rule
        // matches it.
        for (NormalOutcomeDefinition outcome : normalOutcomes) {
            long paytableMultiplier = rules.stream().filter(rule -> rule.matches(outcome.symbols()))
                    .mapToLong(PayRule::multiplierBasisPoints).max().orElse(0);
            if (paytableMultiplier != outcome.multiplierBasisPoints())
                throw new IllegalArgumentException("normalOutcomes and payRules disagree for " + String.join(",", outcome.symbols()));
        }

        long jackpotBase = CasinoConfig.JACKPOT_BASE.get();
        long jackpotReset = CasinoConfig.JACKPOT_RESET.get();
        Map<Long, Integer> jackpotEntries = parseJackpotEntries(CasinoConfig.JACKPOT_ENTRIES.get(), bets);
        // The chance is the reciprocal of the configured denominator at 20 decimal places, e.g.
        // 5000 gives 0.0002.
        BigDecimal jackpotSingleEntryChance = BigDecimal.ONE.divide(
                BigDecimal.valueOf(CasinoConfig.JACKPOT_BASE_ODDS_DENOMINATOR.get()), 20, RoundingMode.HALF_UP);
        BigDecimal targetTotalRtp = BigDecimal.valueOf(CasinoConfig.TARGET_TOTAL_RTP.get());
        Map<Long, TierSettings> tiers = buildTierSettings(
                slot, bets, jackpotEntries, targetTotalRtp,
                CasinoConfig.JACKPOT_CONTRIBUTION_BPS.get(), jackpotReset, jackpotSingleEntryChance,
                CasinoConfig.FIXED_PAYOUT_MULTIPLIERS.get());
        // Base RTP is taken from the smallest bet's tier.
        BigDecimal baseRtp = tiers.get(bets.getFirst()).normalRtp();
        // orElseThrow cannot fire here because bets was checked to be non-empty.
        BigDecimal highestFundedRtp = tiers.values().stream()
                .map(TierSettings::totalRtp).max(BigDecimal::compareTo).orElseThrow();

        current = new Snapshot(
                denominations,
                bets,
                slot,
                baseRtp,
                highestFundedRtp,
                jackpotSingleEntryChance,
                jackpotBase,
                jackpotReset,
                CasinoConfig.JACKPOT_CONTRIBUTION_BPS.get(),
                targetTotalRtp,
                tiers,
                CasinoConfig.MAX_TOTAL_RTP.get(),
                CasinoConfig.ALLOW_RTP_OVER_LIMIT.get(),
                CasinoConfig.SPIN_DURATION_TICKS.get(),
                CasinoConfig.BROADCAST_JACKPOTS.get(),
                CasinoConfig.LOG_TRANSACTIONS.get(),
                ""
        );
        // Odds are logged as the reciprocal rounded to a whole number, e.g. 0.0002 is logged as
        // 1/5000.
        FenlaDorCasino.LOGGER.info("Casino config loaded: base RTP={}, maximum funded RTP={}, jackpot odds=1/{}",
                baseRtp, highestFundedRtp,
                BigDecimal.ONE.divide(jackpotSingleEntryChance, 0, RoundingMode.HALF_UP));
        return current;
    }

    public static Snapshot get() {
        // The field is read once into a local so the null check and the return see the same
        // snapshot.
        Snapshot snapshot = current;
        return snapshot == null ? reloadOrDisable() : snapshot;
    }

    /**
     * Only RuntimeException is caught. A first-load failure installs the fallback, while a later
     * failure leaves the last good snapshot in current.
     */
    public static synchronized Snapshot reloadOrDisable() {
        try {
            return reload();
        } catch (RuntimeException exception) {
            if (current == null) {
                FenlaDorCasino.LOGGER.error("Casino configuration is invalid. Spins are disabled until a valid config is loaded.", exception);
                current = disabledFallback(exception.getMessage());
            } else {
                FenlaDorCasino.LOGGER.error("Casino configuration reload is invalid. The last valid runtime snapshot remains active.", exception);
            }
            return current;
        }
    }

    /**
     * Builds a snapshot from hard-coded strings through the same parsers and tier builder. It uses
     * fixed payout multipliers, so payoutScale is 1, and it stores the error text in
     * validationError.
     */
    private static Snapshot disabledFallback(String error) {
        List<CurrencyDefinition> denominations = List.of(
                parseCurrency("numismatics:sun=4096"),
                parseCurrency("numismatics:crown=512"),
                parseCurrency("numismatics:cog=64"),
                parseCurrency("numismatics:sprocket=16"),
                parseCurrency("numismatics:bevel=8"),
                parseCurrency("numismatics:spur=1")
        );
        List<SymbolDefinition> symbols = List.of(
                parseSymbol("cherry|minecraft:sweet_berries|26"),
                parseSymbol("lemon|minecraft:glow_berries|34"),
                parseSymbol("bell|minecraft:bell|24"),
                parseSymbol("bar|minecraft:iron_ingot|16"),
                parseSymbol("diamond|minecraft:diamond|11"),
                parseSymbol("seven|minecraft:creeper_head|16"),
                parseSymbol("blank|minecraft:paper|33")
        );
        // These rules are already in the wildcard layout that modernizeCherryReturnRules produces,
        // so no legacy detection is run here.
        List<PayRule> rules = List.of(
                parseRule("cherry,lemon,bell|2.0"),
                parseRule("cherry,bell,lemon|2.0"),
                parseRule("lemon,cherry,bell|2.0"),
                parseRule("lemon,bell,cherry|2.0"),
                parseRule("bell,cherry,lemon|2.0"),
                parseRule("bell,lemon,cherry|2.0"),
                parseRule("cherry,cherry,cherry|3.0"),
                parseRule("lemon,lemon,lemon|4.0"),
                parseRule("bell,bell,bell|5.0"),
                parseRule("bar,bar,bar|6.0"),
                parseRule("diamond,diamond,diamond|8.0"),
                parseRule("cherry,*,*|1.0"),
                parseRule("*,cherry,*|1.0"),
                parseRule("*,*,cherry|1.0")
        );
        List<NormalOutcomeDefinition> normalOutcomes = List.of(
                parseNormalOutcome("cherry,lemon,bell|2.0|2800"),
                parseNormalOutcome("cherry,cherry,cherry|3.0|160"),
                parseNormalOutcome("lemon,lemon,lemon|4.0|110"),
                parseNormalOutcome("bell,bell,bell|5.0|75"),
                parseNormalOutcome("bar,bar,bar|6.0|60"),
                parseNormalOutcome("diamond,diamond,diamond|8.0|51"),
                parseNormalOutcome("cherry,blank,blank|1.0|1325"),
                parseNormalOutcome("blank,blank,blank|0.0|5419")
        );
        SlotDefinition slot = new SlotDefinition(symbols, rules, List.of("seven", "seven", "seven"), normalOutcomes);
        List<Long> bets = List.of(1L, 5L, 10L, 25L);
        // Each fallback bet gets a number of jackpot entries equal to its size.
        Map<Long, Integer> entries = Map.of(1L, 1, 5L, 5, 10L, 10, 25L, 25);
        BigDecimal targetRtp = BigDecimal.valueOf(0.95D);
        BigDecimal singleEntryChance = BigDecimal.ONE.divide(BigDecimal.valueOf(5_000L), 20, RoundingMode.HALF_UP);
        Map<Long, TierSettings> tiers = buildTierSettings(slot, bets, entries, targetRtp, 350, 131, singleEntryChance, true);
        BigDecimal baseRtp = tiers.get(1L).normalRtp();
        BigDecimal highestRtp = tiers.values().stream()
                .map(TierSettings::totalRtp).max(BigDecimal::compareTo).orElseThrow();
        return new Snapshot(denominations, bets, slot, baseRtp, highestRtp, singleEntryChance,
                131, 131, 350, targetRtp, tiers, 0.966D, false, 80, true, true,
                error == null ? "Unknown configuration error" : error);
    }

    /**
     * Parses "bet=count" strings. It rejects non-positive values and repeated bets, then requires
     * the key set to equal the bet sizes exactly. For example, bets [1, 5] with only "1=1" fail.
     */
    private static Map<Long, Integer> parseJackpotEntries(List<? extends String> rawEntries, List<Long> bets) {
        Map<Long, Integer> entries = new LinkedHashMap<>();
        for (String raw : rawEntries) {
            String[] parts = raw.split("=", 2);
            if (parts.length != 2) throw new IllegalArgumentException("Invalid jackpot entry: " + raw);
            long bet = Long.parseLong(parts[0].trim());
            int count = Integer.parseInt(parts[1].trim());
            if (bet <= 0 || count <= 0 || entries.putIfAbsent(bet, count) != null)
                throw new IllegalArgumentException("Duplicate or invalid jackpot entry: " + raw);
        }
        if (!entries.keySet().equals(new HashSet<>(bets)))
            throw new IllegalArgumentException("jackpotEntries must contain exactly one entry for every configured bet size");
        return Map.copyOf(entries);
    }

    private static Map<Long, TierSettings> buildTierSettings(
            SlotDefinition slot, List<Long> bets, Map<Long, Integer> jackpotEntries,
            BigDecimal targetRtp, int contributionBasisPoints, long resetAmount,
            BigDecimal singleEntryChance, boolean fixedPayoutMultipliers
    ) {
        // Basis points become a fraction with scale 4, e.g. 350 gives 0.0350.
        BigDecimal contributionRtp = BigDecimal.valueOf(contributionBasisPoints, 4);
        Map<Long, TierSettings> tiers = new LinkedHashMap<>();
        for (long bet : bets) {
            // Unboxing relies on every bet having an entry, which parseJackpotEntries enforces and
            // the fallback map supplies.
            int entries = jackpotEntries.get(bet);
            BigDecimal jackpotChance = SlotMath.tierJackpotProbability(singleEntryChance, entries);
            // The reset seed's share of RTP is jackpot chance times reset amount divided by the
            // bet. For example, 0.0002 × 131 / 1 = 0.0262.
            BigDecimal resetSeedRtp = jackpotChance.multiply(BigDecimal.valueOf(resetAmount))
                    .divide(BigDecimal.valueOf(bet), 16, RoundingMode.HALF_UP);
            BigDecimal unscaledNormalRtp = SlotMath.theoreticalBaseRtp(slot);
            if (unscaledNormalRtp.signum() <= 0)
                throw new IllegalArgumentException("Target RTP is not fundable for wager " + bet);
            BigDecimal normalRtp;
            BigDecimal payoutScale;
            // In fixed mode payouts stay unscaled and the target RTP is ignored, so totalRtp may
            // land above or below the target.
            if (fixedPayoutMultipliers) {
                normalRtp = unscaledNormalRtp;
                payoutScale = BigDecimal.ONE;
            } else {
                // Whatever the target leaves after the jackpot contribution and the reset seed
                // goes to normal payouts. For example, 0.95 − 0.035 − 0.0262 = 0.8888.
                normalRtp = targetRtp.subtract(contributionRtp).subtract(resetSeedRtp);
                if (normalRtp.signum() < 0)
                    throw new IllegalArgumentException("Target RTP is not fundable for wager " + bet);
                // Rounding down to 16 places keeps the scaled normal RTP from exceeding its
                // budget.
                payoutScale = normalRtp.divide(unscaledNormalRtp, 16, RoundingMode.DOWN);
            }
            // In scaled mode this comes back to the target, minus the tiny loss from rounding
            // down.
            BigDecimal totalRtp = unscaledNormalRtp.multiply(payoutScale)
                    .add(contributionRtp).add(resetSeedRtp);
            tiers.put(bet, new TierSettings(entries, jackpotChance, resetSeedRtp, normalRtp, payoutScale, totalRtp));
        }
        // Map.copyOf does not preserve insertion order, so tiers are looked up by bet, never
        // iterated in bet order.
        return Map.copyOf(tiers);
    }

    /**
     * Format is "itemId=value". A string without "=" throws ArrayIndexOutOfBoundsException, a
     * RuntimeException, so the whole reload fails.
     */
    private static CurrencyDefinition parseCurrency(String raw) {
        String[] parts = raw.split("=", 2);
        return new CurrencyDefinition(ResourceLocation.parse(parts[0].trim()),
                Long.parseLong(parts[1].trim()));
    }

    /**
     * Format is "id|itemId|integer", split into at most three parts.
     */
    private static SymbolDefinition parseSymbol(String raw) {
        String[] parts = raw.split("\\|", 3);
        String id = parts[0].trim();
        ResourceLocation itemId = ResourceLocation.parse(parts[1].trim());
        // A blank symbol configured with coal is shown as paper instead.
        if (id.equals("blank") && itemId.equals(ResourceLocation.withDefaultNamespace("coal")))
            itemId = ResourceLocation.withDefaultNamespace("paper");
        return new SymbolDefinition(id, itemId, Integer.parseInt(parts[2].trim()));
    }

    /**
     * Format is "pattern|multiplier". SlotMath converts the multiplier to basis points.
     */
    private static PayRule parseRule(String raw) {
        String[] parts = raw.split("\\|", 2);
        return new PayRule(parsePattern(parts[0]), SlotMath.parseMultiplierBasisPoints(parts[1]));
    }

    /**
     * Detects the layout where exactly one outcome pays 1.0, namely cherry,blank,blank with weight
     * 1325. The rules must also include cherry,lemon,bell at 2.0 and cherry,blank,blank at 1.0,
     * and no rule may use "*".
     */
    private static boolean usesLegacyCherryReturnLayout(List<PayRule> rules,
            List<NormalOutcomeDefinition> normalOutcomes) {
        return normalOutcomes.stream()
                .filter(outcome -> outcome.multiplierBasisPoints() == SlotMath.BASIS_POINTS).toList()
                .equals(List.of(new NormalOutcomeDefinition(List.of("cherry", "blank", "blank"), SlotMath.BASIS_POINTS, 1_325)))
                && rules.stream().anyMatch(rule -> matchesRule(rule, "cherry,lemon,bell", 2L * SlotMath.BASIS_POINTS))
                && rules.stream().anyMatch(rule -> matchesRule(rule, "cherry,blank,blank", SlotMath.BASIS_POINTS))
                && rules.stream().noneMatch(rule -> rule.pattern().contains("*"));
    }

    /**
     * Expands cherry,lemon,bell at 2.0 into all six orderings, and cherry,blank,blank at 1.0 into
     * three single-cherry wildcard rules. Each expansion sits where its original rule was, and
     * other rules are kept in order.
     */
    private static List<PayRule> modernizeCherryReturnRules(List<PayRule> legacyRules) {
        List<PayRule> updated = new ArrayList<>();
        for (PayRule rule : legacyRules) {
            if (matchesRule(rule, "cherry,lemon,bell", 2L * SlotMath.BASIS_POINTS)) {
                updated.add(parseRule("cherry,lemon,bell|2.0"));
                updated.add(parseRule("cherry,bell,lemon|2.0"));
                updated.add(parseRule("lemon,cherry,bell|2.0"));
                updated.add(parseRule("lemon,bell,cherry|2.0"));
                updated.add(parseRule("bell,cherry,lemon|2.0"));
                updated.add(parseRule("bell,lemon,cherry|2.0"));
            } else if (matchesRule(rule, "cherry,blank,blank", SlotMath.BASIS_POINTS)) {
                updated.add(parseRule("cherry,*,*|1.0"));
                updated.add(parseRule("*,cherry,*|1.0"));
                updated.add(parseRule("*,*,cherry|1.0"));
            } else {
                updated.add(rule);
            }
        }
        return List.copyOf(updated);
    }

    /**
     * Both the multiplier and the trimmed symbol list must be equal.
     */
    private static boolean matchesRule(PayRule rule, String pattern, long multiplierBasisPoints) {
        return rule.multiplierBasisPoints() == multiplierBasisPoints
                && rule.pattern().equals(parsePattern(pattern));
    }

    /**
     * Format is "symbols|multiplier|weight", and exactly three parts are required.
     */
    private static NormalOutcomeDefinition parseNormalOutcome(String raw) {
        String[] parts = raw.split("\\|", 3);
        if (parts.length != 3) throw new IllegalArgumentException("Invalid normal outcome: " + raw);
        return new NormalOutcomeDefinition(parsePattern(parts[0]), SlotMath.parseMultiplierBasisPoints(parts[1]),
                Integer.parseInt(parts[2].trim()));
    }

    /**
     * A limit of -1 keeps trailing empty parts, so "a,b," yields three elements with the last one
     * empty. Every element is trimmed, and the length is not checked here.
     */
    private static List<String> parsePattern(String raw) {
        String[] parts = raw.split(",", -1);
        List<String> result = new ArrayList<>(3);
        for (String part : parts) result.add(part.trim());
        return result;
    }

    /**
     * An immutable view of one configuration. validationError is empty for a loaded config and
     * holds the failure message for the fallback.
     */
    public record Snapshot(
            List<CurrencyDefinition> denominations,
            List<Long> betSizes,
            SlotDefinition slotDefinition,
            BigDecimal baseRtp,
            BigDecimal totalFundedRtp,
            BigDecimal singleEntryJackpotChance,
            long jackpotBase,
            long jackpotReset,
            int jackpotContributionBasisPoints,
            BigDecimal targetTotalRtp,
            Map<Long, TierSettings> tiers,
            double maximumTotalRtp,
            boolean allowRtpOverLimit,
            int spinDurationTicks,
            boolean broadcastJackpots,
            boolean logTransactions,
            String validationError
    ) {
        /**
         * Throws for a bet with no tier, e.g. 2 when the bets are 1, 5, 10 and 25.
         */
        public TierSettings tierForBet(long bet) {
            TierSettings tier = tiers.get(bet);
            if (tier == null) throw new IllegalArgumentException("No slot tier is configured for wager " + bet);
            return tier;
        }

        /**
         * Requires a blank validationError, and either the override or a funded RTP at or below
         * the maximum. For example, 0.97 against 0.966 without the override is refused.
         */
        public boolean rtpAllowed() {
            return validationError.isBlank() && (allowRtpOverLimit ||
                totalFundedRtp.compareTo(BigDecimal.valueOf(maximumTotalRtp)) <= 0);
        }
    }

    /**
     * Per-bet values from buildTierSettings: entry count, jackpot probability, reset seed share,
     * normal RTP budget, payout scale and resulting total RTP.
     */
    public record TierSettings(
            int jackpotEntries, BigDecimal jackpotProbability, BigDecimal resetSeedRtp,
            BigDecimal normalRtp, BigDecimal payoutScale, BigDecimal totalRtp
    ) {}
}
