/*
 * Defines the mod's NeoForge config spec: currency denominations, slot wagers, reel symbols, pay
 * rules, the fixed outcome table, progressive jackpot settings, RTP limits and transaction
 * logging. A static initializer walks one shared builder through the sections "currency", "slots",
 * "jackpot" and "operations". Each value is defined between its section's push and pop, and SPEC
 * is built only after the last pop. List entries are plain strings, split on '=', '|' or ',' and
 * checked by the private validators at the bottom.
 */
package com.fenlador.casino.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class CasinoConfig {
  /**
   * Used only inside the static block, where the order of push, define and pop sets each key's
   * path, so betSizes ends up at slots.betSizes.
   */
  private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

  public static final ModConfigSpec.ConfigValue<List<? extends String>> DENOMINATIONS;
  public static final ModConfigSpec.ConfigValue<List<? extends Number>> BET_SIZES;
  public static final ModConfigSpec.ConfigValue<List<? extends String>> SYMBOLS;
  public static final ModConfigSpec.ConfigValue<List<? extends String>> PAY_RULES;
  public static final ModConfigSpec.ConfigValue<List<? extends String>> NORMAL_OUTCOMES;
  public static final ModConfigSpec.ConfigValue<String> JACKPOT_PATTERN;
  public static final ModConfigSpec.ConfigValue<List<? extends String>> JACKPOT_ENTRIES;
  public static final ModConfigSpec.IntValue JACKPOT_BASE_ODDS_DENOMINATOR;
  public static final ModConfigSpec.BooleanValue FIXED_PAYOUT_MULTIPLIERS;
  public static final ModConfigSpec.DoubleValue TARGET_TOTAL_RTP;
  public static final ModConfigSpec.LongValue JACKPOT_BASE;
  public static final ModConfigSpec.LongValue JACKPOT_RESET;
  public static final ModConfigSpec.IntValue JACKPOT_CONTRIBUTION_BPS;
  public static final ModConfigSpec.DoubleValue MAX_TOTAL_RTP;
  public static final ModConfigSpec.BooleanValue ALLOW_RTP_OVER_LIMIT;
  public static final ModConfigSpec.IntValue SPIN_DURATION_TICKS;
  public static final ModConfigSpec.BooleanValue BROADCAST_JACKPOTS;
  public static final ModConfigSpec.BooleanValue LOG_TRANSACTIONS;
  public static final ModConfigSpec SPEC;

  static {
    BUILDER.push("currency");
    // The empty-allowing variant accepts an empty list. The supplier gives the text for a newly
    // added entry, and validKeyValue checks each element on its own.
    DENOMINATIONS = BUILDER.comment(
        "Currency item IDs and values. Format: namespace:item=value.",
        "All casino amounts are measured in spurs. Defaults target Create: Numismatics."
    ).defineListAllowEmpty(
        "denominations",
        List.of(
            "numismatics:spur=1",
            "numismatics:bevel=8",
            "numismatics:sprocket=16",
            "numismatics:cog=64",
            "numismatics:crown=512",
            "numismatics:sun=4096"
        ),
        () -> "numismatics:spur=1",
        CasinoConfig::validKeyValue
    );
    BUILDER.pop();

    BUILDER.push("slots");
    // Defaults are longs; each element must pass validPositiveNumber, so 0 and anything above one
    // billion are rejected.
    BET_SIZES = BUILDER.comment("Spur wagers players can select.").defineList(
        "betSizes",
        List.of(1L, 5L, 10L, 25L),
        CasinoConfig::validPositiveNumber
    );

    // Example: "cherry|minecraft:sweet_berries|26" splits into name "cherry", an item id
    // containing ':', and weight 26, which must lie in 1..1,000,000.
    SYMBOLS = BUILDER.comment(
        "Reel symbols. Format: symbol|namespace:item|weight.",
        "The weight is used only by the legacy random-reel fallback. normalOutcomes controls the default game."
    ).defineList(
        "symbols",
        List.of(
            "cherry|minecraft:sweet_berries|26",
            "lemon|minecraft:glow_berries|34",
            "bell|minecraft:bell|24",
            "bar|minecraft:iron_ingot|16",
            "diamond|minecraft:diamond|11",
            "seven|minecraft:creeper_head|16",
            "blank|minecraft:paper|33"
        ),
        CasinoConfig::validSymbol
    );

    // Each pattern slot is only counted, not matched against SYMBOLS, so "*" and unknown names
    // both pass validation.
    PAY_RULES = BUILDER.comment(
        "Payouts. Format: left,middle,right|gross multiplier. * matches any symbol.",
        "The highest matching rule wins. A 1.0 multiplier returns the wager."
    ).defineListAllowEmpty(
        "payRules",
        List.of(
            "cherry,lemon,bell|2.0",
            "cherry,bell,lemon|2.0",
            "lemon,cherry,bell|2.0",
            "lemon,bell,cherry|2.0",
            "bell,cherry,lemon|2.0",
            "bell,lemon,cherry|2.0",
            "cherry,cherry,cherry|3.0",
            "lemon,lemon,lemon|4.0",
            "bell,bell,bell|5.0",
            "bar,bar,bar|6.0",
            "diamond,diamond,diamond|8.0",
            "cherry,*,*|1.0",
            "*,cherry,*|1.0",
            "*,*,cherry|1.0"
        ),
        () -> "cherry,cherry,cherry|3.0",
        CasinoConfig::validPayRule
    );

    // The default chances add to 10,000 (2800+160+110+75+60+51+1325+5419). Their expected gross
    // return is 8,988 / 10,000 = 0.8988 per wager before any progressive. The validator checks
    // each entry alone.
    NORMAL_OUTCOMES = BUILDER.comment(
        "Exact ordinary reel outcomes. Format: left,middle,right|gross multiplier|chance in basis points.",
        "These published chances sum to 10,000. A 1.0 multiplier is a wager return, not a profit win.",
        "One- and two-multiplier entries can display a random valid row for that payout; zero entries display a random non-paying row."
    ).defineList(
        "normalOutcomes",
        List.of(
            "cherry,lemon,bell|2.0|2800",
            "cherry,cherry,cherry|3.0|160",
            "lemon,lemon,lemon|4.0|110",
            "bell,bell,bell|5.0|75",
            "bar,bar,bar|6.0|60",
            "diamond,diamond,diamond|8.0|51",
            "cherry,blank,blank|1.0|1325",
            "blank,blank,blank|0.0|5419"
        ),
        () -> "blank,blank,blank|0.0|1",
        CasinoConfig::validNormalOutcome
    );

    // Only the comma count is checked: "seven,seven" fails, while "a,,b" passes with an empty
    // middle because split keeps empty fields.
    JACKPOT_PATTERN = BUILDER.comment("The three reel symbols shown on a progressive jackpot win.")
        .define("jackpotPattern", "seven,seven,seven", CasinoConfig::validPattern);
    // Both sides are trimmed, so "25 = 25" is valid. The wager key is not compared with betSizes
    // here.
    JACKPOT_ENTRIES = BUILDER.comment(
        "Progressive entries by wager. Format: wager=entries. Include every listed wager once.",
        "Defaults give one entry per spur wagered, so larger bets have proportional jackpot odds."
    ).defineList(
        "jackpotEntries",
        List.of("1=1", "5=5", "10=10", "25=25"),
        () -> "1=1",
        CasinoConfig::validPositiveKeyValue
    );
    JACKPOT_BASE_ODDS_DENOMINATOR = BUILDER.comment(
        "Per-entry progressive chance. 5000 means each entry has a 1-in-5,000 chance.",
        "The progressive pays in addition to any normal line win."
    ).defineInRange("baseOddsDenominator", 5000, 2, 10_000_000);
    FIXED_PAYOUT_MULTIPLIERS = BUILDER.comment(
        "Keep the paytable multipliers exact. A 2x win on a 25-spur wager pays 50 spurs.",
        "Set false only to let the mod automatically scale payouts toward targetTotalRtp."
    ).define("fixedPayoutMultipliers", true);
    TARGET_TOTAL_RTP = BUILDER.comment("Automatic RTP target. Used only when fixedPayoutMultipliers is false.")
        .defineInRange("targetTotalRtp", 0.95D, 0.01D, 5.00D);
    // The default of 80 ticks is 4 seconds, and the allowed range is 1.5 to 10 seconds.
    SPIN_DURATION_TICKS = BUILDER.comment("Reel animation length in ticks. 20 ticks equals one second.").defineInRange(
        "spinDurationTicks",
        80,
        30,
        200
    );
    MAX_TOTAL_RTP = BUILDER.comment(
        "Safety ceiling for the highest theoretical RTP across all wagers.",
        "Spins are blocked above this limit unless allowRtpOverLimit is true."
    ).defineInRange("maxTotalRtp", 0.9660D, 0.01D, 5.00D);
    ALLOW_RTP_OVER_LIMIT = BUILDER.comment("Allow spins even when the configured theoretical RTP exceeds maxTotalRtp.")
        .define("allowRtpOverLimit", false);
    BUILDER.pop();

    BUILDER.push("jackpot");
    // The upper bound 9e18 stays just below Long.MAX_VALUE (about 9.22e18).
    JACKPOT_BASE = BUILDER.comment("Starting jackpot for a new world, in spurs.")
        .defineInRange("baseAmount", 131L, 0L, 9_000_000_000_000_000L);
    JACKPOT_RESET = BUILDER.comment("Jackpot amount immediately restored after a win, in spurs.")
        .defineInRange("resetAmount", 131L, 0L, 9_000_000_000_000_000L);
    // Example: a 25-spur wager at 350 basis points is 25 × 350 / 10,000 = 0.875 spurs.
    JACKPOT_CONTRIBUTION_BPS = BUILDER.comment("Share of every wager added to the jackpot, in basis points. 350 = 3.5%.")
        .defineInRange("contributionBasisPoints", 350, 0, 10_000);
    BROADCAST_JACKPOTS = BUILDER.comment(
        "Allow server-wide jackpot-win announcements. Players can mute them for themselves with /casino announcements mute."
    ).define("broadcastWins", true);
    BUILDER.pop();

    BUILDER.push("operations");
    LOG_TRANSACTIONS = BUILDER.comment("Write wager, spur payout, and jackpot transactions to the server log.")
        .define("logTransactions", true);
    BUILDER.pop();
    // Must run after every pop; building earlier would leave later fields unassigned and outside
    // the spec.
    SPEC = BUILDER.build();
  }

  /**
   * Private, so the class is only a holder for the static config values.
   */
  private CasinoConfig() {
  }

  private static boolean validPositiveNumber(Object value) {
    // longValue truncates, so 0.5 becomes 0 and is rejected, while 1.9 becomes 1 and is accepted.
    return value instanceof Number number && number.longValue() > 0L && number.longValue() <= 1_000_000_000L;
  }

  private static boolean validKeyValue(Object value) {
    if (!(value instanceof String text)) {
      return false;
    }
    // The -1 limit keeps trailing empty fields, so "a:b=" gives two parts and then fails the
    // number parse. "a:b=1=2" gives three parts and fails the count check.
    String[] parts = text.split("=", -1);
    if (parts.length != 2 || !parts[0].contains(":")) {
      return false;
    }
    try {
      // The value is not trimmed, so "numismatics:spur= 1" throws, is caught and is rejected.
      return Long.parseLong(parts[1]) > 0L;
    } catch (NumberFormatException ignored) {
      return false;
    }
  }

  private static boolean validPositiveKeyValue(Object value) {
    if (!(value instanceof String text)) {
      return false;
    }
    String[] parts = text.split("=", -1);
    if (parts.length != 2) {
      return false;
    }
    try {
      // The wager parses as a long and the entry count as an int; both must be strictly positive,
      // so "0=1" and "1=0" fail.
      return Long.parseLong(parts[0].trim()) > 0L && Integer.parseInt(parts[1].trim()) > 0;
    } catch (NumberFormatException ignored) {
      return false;
    }
  }

  private static boolean validSymbol(Object value) {
    if (!(value instanceof String text)) {
      return false;
    }
    String[] parts = text.split("\\|", -1);
    // The name must be non-blank and the item id must contain ':'; no other format check is made.
    if (parts.length != 3 || parts[0].isBlank() || !parts[1].contains(":")) {
      return false;
    }
    try {
      // Integer.parseInt does not trim, so a weight with surrounding spaces is rejected.
      int weight = Integer.parseInt(parts[2]);
      return weight > 0 && weight <= 1_000_000;
    } catch (NumberFormatException ignored) {
      return false;
    }
  }

  private static boolean validPayRule(Object value) {
    if (!(value instanceof String text)) {
      return false;
    }
    String[] parts = text.split("\\|", -1);
    if (parts.length != 2 || !validPattern(parts[0])) {
      return false;
    }
    try {
      // Double.parseDouble ignores surrounding whitespace. "NaN" fails because any comparison with
      // NaN is false, while "0.0" passes as a non-paying rule.
      return Double.parseDouble(parts[1]) >= 0.0D;
    } catch (NumberFormatException ignored) {
      return false;
    }
  }

  private static boolean validNormalOutcome(Object value) {
    if (!(value instanceof String text)) {
      return false;
    }
    String[] parts = text.split("\\|", -1);
    if (parts.length != 3 || !validPattern(parts[0])) {
      return false;
    }
    try {
      // The chance must be a plain integer above zero, so "0.0|0" and "2.0|12.5" are both
      // rejected.
      return Double.parseDouble(parts[1]) >= 0.0D && Integer.parseInt(parts[2]) > 0;
    } catch (NumberFormatException ignored) {
      return false;
    }
  }

  /**
   * Takes Object so it can serve both as the jackpotPattern validator and as a check on the first
   * split field of pay rules and outcomes.
   */
  private static boolean validPattern(Object value) {
    return value instanceof String text && text.split(",", -1).length == 3;
  }
}
