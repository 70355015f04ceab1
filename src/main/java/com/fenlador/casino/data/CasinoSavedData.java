/*
 * Keeps the casino's world-wide ledger in the overworld's saved data: the jackpot pool, payouts
 * still owed to players, leaderboard, and lifetime counters overall, per player and per game.
 * settleGame is the main path: each finished game feeds part of its wager into the jackpot, pays
 * the pool out on a hit, queues the winnings as a pending payout and bumps every counter before
 * marking the data dirty. Delivery of winnings is a two-step handshake: read pendingSpurPayout,
 * hand it over, then clearPendingSpurPayout with the same amount. Every public method locks on
 * this instance, so settlements, admin changes and saves never interleave. save and load
 * round-trip everything through NBT, and load skips malformed entries instead of failing.
 */
package com.fenlador.casino.data;

import com.fenlador.casino.FenlaDorCasino;
import com.fenlador.casino.config.CasinoRuntime;
import com.fenlador.casino.game.slots.SlotMath;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class CasinoSavedData extends SavedData {
    /**
     * Storage key passed to computeIfAbsent in get; under a different key an existing world would
     * find nothing and start over through create.
     */
    private static final String DATA_NAME = "hubcraftcasino_global";
    /**
     * create builds the object for a world with no stored data; load rebuilds it from the stored
     * tag.
     */
    private static final SavedData.Factory<CasinoSavedData> FACTORY =
            new SavedData.Factory<>(CasinoSavedData::create, CasinoSavedData::load);

    private long jackpot;
    /**
     * Leftover fraction of a jackpot contribution, scaled by SlotMath.BASIS_POINTS, carried into
     * the next settlement so small wagers still feed the pool over time; normalization keeps it
     * between 0 and 9999.
     */
    private long contributionRemainderBasisPoints;
    private long lifetimeWagered;
    private long lifetimeNormalPaid;
    private long lifetimeJackpotPaid;
    private long totalSpins;
    private long totalWins;
    private long jackpotsWon;
    private long biggestWin;
    /**
     * Empty string means no jackpot has been won since the last reset.
     */
    private String lastJackpotWinner = "";
    private long lastJackpotGameTime;
    /**
     * Null when no player is lined up for a forced jackpot; only one player can be held here at a
     * time.
     */
    private UUID forcedNextJackpotPlayer;
    private final Set<UUID> mutedJackpotAnnouncementPlayers = new HashSet<>();
    /**
     * Always an unmodifiable list of at most 10 entries in ranking order; it is replaced as a
     * whole, never changed in place.
     */
    private List<JackpotWinner> topJackpots = List.of();
    private static final String PENDING_SPUR_PAYOUTS_TAG = "PendingSpurPayouts";
    /**
     * Read only when the current tag is missing; save writes the current name alone, so old data
     * moves over on the next save.
     */
    private static final String LEGACY_PENDING_SPUR_PAYOUTS_TAG = "PendingCredits";
    /**
     * Winnings owed but not yet delivered, per player; settleGame only adds positive totals and
     * load drops non-positive ones.
     */
    private final Map<UUID, Long> pendingSpurPayouts = new HashMap<>();
    private final Map<UUID, PlayerStats> playerStats = new HashMap<>();
    /**
     * Keyed by the game's ResourceLocation string, the same form used in lookups and in the saved
     * tag.
     */
    private final Map<String, GameStats> gameStats = new HashMap<>();

    /**
     * Outcome of one settleGame call; jackpotAfter is the pool after this game, either grown by
     * the contribution or reset after a hit.
     */
    public record Settlement(
            long jackpotContribution,
            long normalPayout,
            long jackpotPayout,
            long totalPayout,
            long jackpotAfter) {
    }

    public record GlobalStats(
            long jackpot,
            long wagered,
            long normalPaid,
            long jackpotPaid,
            long spins,
            long wins,
            long jackpotsWon,
            long biggestWin,
            long pendingSpurPayouts,
            String lastJackpotWinner,
            long lastJackpotGameTime) {

        /**
         * BigInteger keeps the difference from overflowing even when the counters sit near
         * Long.MAX_VALUE; wagered 1000, normalPaid 700 and jackpotPaid 500 give "-200".
         */
        public String accountingNet() {
            return BigInteger.valueOf(wagered)
                    .subtract(BigInteger.valueOf(normalPaid))
                    .subtract(BigInteger.valueOf(jackpotPaid))
                    .toString();
        }
    }

    public record PlayerStatsView(
            long wagered,
            long paid,
            long spins,
            long wins,
            long jackpots,
            long pendingSpurPayout) {
    }

    public record GameStatsView(
            long wagered,
            long paid,
            long plays,
            long wins,
            long jackpots) {
    }

    /**
     * wonAtEpochMillis is wall-clock time from System.currentTimeMillis, unlike the game time
     * passed to settleGame.
     */
    public record JackpotWinner(
            String playerName,
            long wonAtEpochMillis,
            long amount) {

        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putString("PlayerName", playerName);
            tag.putLong("WonAtEpochMillis", wonAtEpochMillis);
            tag.putLong("Amount", amount);
            return tag;
        }

        /**
         * Missing keys read back as an empty name or zero, so a blank name, a non-positive amount
         * or time marks an unusable entry and yields null for the caller to drop.
         */
        private static JackpotWinner load(CompoundTag tag) {
            String playerName = tag.getString("PlayerName");
            long wonAtEpochMillis = tag.getLong("WonAtEpochMillis");
            long amount = tag.getLong("Amount");
            return playerName.isBlank() || amount <= 0L || wonAtEpochMillis <= 0L
                    ? null
                    : new JackpotWinner(playerName, wonAtEpochMillis, amount);
        }
    }

    /**
     * A new world starts with the configured base jackpot and every counter at zero.
     */
    private static CasinoSavedData create() {
        CasinoSavedData data = new CasinoSavedData();
        data.jackpot = CasinoRuntime.get().jackpotBase();
        return data;
    }

    /**
     * computeIfAbsent returns the instance already held by the storage, so normalization runs on
     * each call but marks dirty only when it actually changes a value.
     */
    public static CasinoSavedData get(MinecraftServer server) {
        CasinoSavedData data = server.overworld()
                .getDataStorage()
                .computeIfAbsent(FACTORY, DATA_NAME);
        data.normalizePersistentValues();
        return data;
    }

    /**
     * All checked arithmetic (addExact, multiplyExact) runs before any field is written, so an
     * overflow throws ArithmeticException and leaves the ledger untouched; the counters afterwards
     * use saturatedAdd and stop at the limit instead.
     */
    public synchronized Settlement settleGame(
            ResourceLocation gameId,
            UUID playerId,
            String playerName,
            long gameTime,
            long wager,
            long normalPayout,
            boolean jackpotHit) {
        CasinoRuntime.Snapshot config = CasinoRuntime.get();
        long scaledContribution = Math.addExact(
                Math.multiplyExact(wager, config.jackpotContributionBasisPoints()),
                contributionRemainderBasisPoints);
        // If BASIS_POINTS is 10000 and the rate is 150, a wager of 50 scales to 7500, giving
        // contribution 0 and remainder 7500; a second wager of 50 scales to 15000, giving
        // contribution 1 and remainder 5000.
        long contribution = scaledContribution / SlotMath.BASIS_POINTS;
        long nextContributionRemainder = scaledContribution % SlotMath.BASIS_POINTS;

        long fundedJackpot = Math.addExact(jackpot, contribution);
        // A hit pays the pool including this game's own contribution, then the pool restarts at
        // jackpotReset, which is a separate setting from the base used by create.
        long jackpotPayout = jackpotHit ? fundedJackpot : 0L;
        long nextJackpot = jackpotHit ? config.jackpotReset() : fundedJackpot;
        long totalPayout = Math.addExact(normalPayout, jackpotPayout);
        // The new pending amount is computed before any assignment so that its overflow check also
        // happens before state changes.
        long pendingAfter = totalPayout > 0L
                ? Math.addExact(
                        pendingSpurPayouts.getOrDefault(playerId, 0L),
                        totalPayout)
                : pendingSpurPayouts.getOrDefault(playerId, 0L);
        contributionRemainderBasisPoints = nextContributionRemainder;
        jackpot = nextJackpot;

        if (jackpotHit) {
            jackpotsWon = saturatedAdd(jackpotsWon, 1L);
            lifetimeJackpotPaid = saturatedAdd(lifetimeJackpotPaid, jackpotPayout);
            lastJackpotWinner = playerName;
            lastJackpotGameTime = gameTime;
            // The winner is merged into the leaderboard, which is re-sorted and cut to 10, so a
            // small jackpot may not appear at all.
            topJackpots = withJackpotWinner(topJackpots, new JackpotWinner(
                    playerName,
                    System.currentTimeMillis(),
                    jackpotPayout));
        }

        lifetimeWagered = saturatedAdd(lifetimeWagered, wager);
        lifetimeNormalPaid = saturatedAdd(lifetimeNormalPaid, normalPayout);
        totalSpins = saturatedAdd(totalSpins, 1L);
        if (totalPayout > 0L) {
            totalWins = saturatedAdd(totalWins, 1L);
        }
        // The biggest win counts normal and jackpot payout together.
        biggestWin = Math.max(biggestWin, totalPayout);

        // Games that pay nothing create no pending entry, so the map holds only players who are
        // owed something.
        if (totalPayout > 0L) {
            pendingSpurPayouts.put(playerId, pendingAfter);
        }

        // A player's stats entry is created on their first settled game.
        PlayerStats stats = playerStats.computeIfAbsent(playerId, ignored -> new PlayerStats());
        stats.wagered = saturatedAdd(stats.wagered, wager);
        stats.paid = saturatedAdd(stats.paid, totalPayout);
        stats.spins = saturatedAdd(stats.spins, 1L);
        if (totalPayout > 0L) {
            stats.wins = saturatedAdd(stats.wins, 1L);
        }
        if (jackpotHit) {
            stats.jackpots = saturatedAdd(stats.jackpots, 1L);
        }

        GameStats game = gameStats.computeIfAbsent(gameId.toString(), ignored -> new GameStats());
        game.wagered = saturatedAdd(game.wagered, wager);
        game.paid = saturatedAdd(game.paid, totalPayout);
        game.plays = saturatedAdd(game.plays, 1L);
        if (totalPayout > 0L) {
            game.wins = saturatedAdd(game.wins, 1L);
        }
        if (jackpotHit) {
            game.jackpots = saturatedAdd(game.jackpots, 1L);
        }

        // Marks the data for writing at the world's next save; without it these changes could be
        // lost on shutdown.
        setDirty();
        return new Settlement(
                contribution,
                normalPayout,
                jackpotPayout,
                totalPayout,
                jackpot);
    }

    /**
     * Returns 0 when nothing is owed.
     */
    public synchronized long pendingSpurPayout(UUID playerId) {
        return pendingSpurPayouts.getOrDefault(playerId, 0L);
    }

    /**
     * Compare-and-clear: if a win was settled after the caller read the amount, for example 500
     * read and then 200 more added, current is 700, the exception fires and the entry stays so the
     * newer winnings are not erased.
     */
    public synchronized void clearPendingSpurPayout(UUID playerId, long expectedAmount) {
        long current = pendingSpurPayouts.getOrDefault(playerId, 0L);
        if (current != expectedAmount) {
            throw new IllegalStateException(
                    "Pending casino spur payout changed during delivery");
        }
        pendingSpurPayouts.remove(playerId);
        setDirty();
    }

    public synchronized long jackpot() {
        return jackpot;
    }

    /**
     * Negative amounts clamp to 0, and the carried remainder is discarded so an admin-set value is
     * exact.
     */
    public synchronized void setJackpot(long amount) {
        jackpot = Math.max(0L, amount);
        contributionRemainderBasisPoints = 0L;
        setDirty();
    }

    /**
     * A negative amount lowers the pool; the sum is overflow-checked before anything changes, then
     * clamped, so 100 plus -250 leaves 0.
     */
    public synchronized void addJackpot(long amount) {
        setJackpot(Math.addExact(jackpot, amount));
    }

    /**
     * A later call replaces any player set earlier.
     */
    public synchronized void forceNextJackpot(UUID playerId) {
        forcedNextJackpotPlayer = playerId;
        setDirty();
    }

    /**
     * One-shot: returns true once for the matching player and clears the flag; playerId must not
     * be null because equals is called on it.
     */
    public synchronized boolean consumeForcedNextJackpot(UUID playerId) {
        if (!playerId.equals(forcedNextJackpotPlayer)) {
            return false;
        }
        forcedNextJackpotPlayer = null;
        setDirty();
        return true;
    }

    /**
     * Returns whether a forced player was set before clearing.
     */
    public synchronized boolean clearForcedNextJackpot() {
        if (forcedNextJackpotPlayer == null) {
            return false;
        }
        forcedNextJackpotPlayer = null;
        setDirty();
        return true;
    }

    public synchronized UUID forcedNextJackpotPlayer() {
        return forcedNextJackpotPlayer;
    }

    public synchronized boolean jackpotAnnouncementsMuted(UUID playerId) {
        return mutedJackpotAnnouncementPlayers.contains(playerId);
    }

    /**
     * Set add and remove report whether anything changed, so redundant calls do not mark the data
     * dirty.
     */
    public synchronized void setJackpotAnnouncementsMuted(UUID playerId, boolean muted) {
        boolean changed = muted
                ? mutedJackpotAnnouncementPlayers.add(playerId)
                : mutedJackpotAnnouncementPlayers.remove(playerId);
        if (changed) {
            setDirty();
        }
    }

    /**
     * Pending payouts are summed fresh on each call, with saturation so the total cannot wrap.
     */
    public synchronized GlobalStats globalStats() {
        long pending = pendingSpurPayouts.values()
                .stream()
                .reduce(0L, CasinoSavedData::saturatedAdd);
        return new GlobalStats(
                jackpot,
                lifetimeWagered,
                lifetimeNormalPaid,
                lifetimeJackpotPaid,
                totalSpins,
                totalWins,
                jackpotsWon,
                biggestWin,
                pending,
                lastJackpotWinner,
                lastJackpotGameTime);
    }

    /**
     * Unknown players get an all-zero view without an entry being stored; the nested
     * pendingSpurPayout call takes the same lock again, which Java allows.
     */
    public synchronized PlayerStatsView playerStats(UUID playerId) {
        PlayerStats stats = playerStats.getOrDefault(playerId, new PlayerStats());
        return new PlayerStatsView(
                stats.wagered,
                stats.paid,
                stats.spins,
                stats.wins,
                stats.jackpots,
                pendingSpurPayout(playerId));
    }

    /**
     * Unknown games likewise yield zeros without adding an entry.
     */
    public synchronized GameStatsView gameStats(ResourceLocation gameId) {
        GameStats stats = gameStats.getOrDefault(gameId.toString(), new GameStats());
        return new GameStatsView(stats.wagered, stats.paid, stats.plays, stats.wins, stats.jackpots);
    }

    /**
     * The list is unmodifiable, so returning it directly does not let callers change the
     * leaderboard.
     */
    public synchronized List<JackpotWinner> topJackpots() {
        return topJackpots;
    }

    /**
     * Ranks are 1-based; an out-of-range rank returns null and changes nothing.
     */
    public synchronized JackpotWinner removeLeaderboardRank(int rank) {
        if (rank < 1 || rank > topJackpots.size()) {
            return null;
        }

        JackpotWinner removed = topJackpots.get(rank - 1);
        topJackpots = withoutJackpotWinnerAtRank(topJackpots, rank);
        setDirty();
        return removed;
    }

    /**
     * Clears counters and per-player and per-game stats only; the jackpot, its remainder, pending
     * payouts, the forced player, mutes and the leaderboard are kept.
     */
    public synchronized void resetStatistics() {
        lifetimeWagered = 0L;
        lifetimeNormalPaid = 0L;
        lifetimeJackpotPaid = 0L;
        totalSpins = 0L;
        totalWins = 0L;
        jackpotsWon = 0L;
        biggestWin = 0L;
        lastJackpotWinner = "";
        lastJackpotGameTime = 0L;
        playerStats.clear();
        gameStats.clear();
        setDirty();
    }

    @Override
    public synchronized CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("DataVersion", 5);
        tag.putLong("Jackpot", jackpot);
        tag.putLong("ContributionRemainderBps", contributionRemainderBasisPoints);
        tag.putLong("LifetimeWagered", lifetimeWagered);
        tag.putLong("LifetimeNormalPaid", lifetimeNormalPaid);
        tag.putLong("LifetimeJackpotPaid", lifetimeJackpotPaid);
        tag.putLong("TotalSpins", totalSpins);
        tag.putLong("TotalWins", totalWins);
        tag.putLong("JackpotsWon", jackpotsWon);
        tag.putLong("BiggestWin", biggestWin);
        tag.putString("LastJackpotWinner", lastJackpotWinner);
        tag.putLong("LastJackpotGameTime", lastJackpotGameTime);

        // The key is left out when nobody is forced; load checks hasUUID before reading it.
        if (forcedNextJackpotPlayer != null) {
            tag.putUUID("ForcedNextJackpotPlayer", forcedNextJackpotPlayer);
        }

        // Muted players are stored as a compound mapping each UUID string to true.
        CompoundTag mutedAnnouncements = new CompoundTag();
        mutedJackpotAnnouncementPlayers.forEach(uuid ->
                mutedAnnouncements.putBoolean(uuid.toString(), true));
        tag.put("MutedJackpotAnnouncementPlayers", mutedAnnouncements);

        ListTag winners = new ListTag();
        topJackpots.forEach(winner -> winners.add(winner.save()));
        tag.put("TopJackpots", winners);

        CompoundTag pendingSpurPayoutsTag = new CompoundTag();
        pendingSpurPayouts.forEach((uuid, amount) ->
                pendingSpurPayoutsTag.putLong(uuid.toString(), amount));
        tag.put(PENDING_SPUR_PAYOUTS_TAG, pendingSpurPayoutsTag);

        CompoundTag players = new CompoundTag();
        playerStats.forEach((uuid, stats) -> players.put(uuid.toString(), stats.save()));
        tag.put("PlayerStats", players);

        CompoundTag games = new CompoundTag();
        gameStats.forEach((id, stats) -> games.put(id, stats.save()));
        tag.put("GameStats", games);

        return tag;
    }

    /**
     * Missing keys read as zero or empty; clamping of the jackpot and remainder happens afterwards
     * in get.
     */
    private static CasinoSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        CasinoSavedData data = new CasinoSavedData();
        data.jackpot = tag.getLong("Jackpot");
        data.contributionRemainderBasisPoints = tag.getLong("ContributionRemainderBps");
        data.lifetimeWagered = tag.getLong("LifetimeWagered");
        data.lifetimeNormalPaid = tag.getLong("LifetimeNormalPaid");
        data.lifetimeJackpotPaid = tag.getLong("LifetimeJackpotPaid");
        data.totalSpins = tag.getLong("TotalSpins");
        data.totalWins = tag.getLong("TotalWins");
        data.jackpotsWon = tag.getLong("JackpotsWon");
        data.biggestWin = tag.getLong("BiggestWin");
        data.lastJackpotWinner = tag.getString("LastJackpotWinner");
        data.lastJackpotGameTime = tag.getLong("LastJackpotGameTime");

        if (tag.hasUUID("ForcedNextJackpotPlayer")) {
            data.forcedNextJackpotPlayer = tag.getUUID("ForcedNextJackpotPlayer");
        }

        CompoundTag mutedAnnouncements = tag.getCompound("MutedJackpotAnnouncementPlayers");
        for (String key : mutedAnnouncements.getAllKeys()) {
            UUID uuid = parseUuid(key, "muted jackpot announcement players");
            if (uuid != null && mutedAnnouncements.getBoolean(key)) {
                data.mutedJackpotAnnouncementPlayers.add(uuid);
            }
        }

        // Stored entries are passed through withJackpotWinner with no new winner, which re-sorts
        // them and caps the list at 10 however the tag was written.
        if (tag.contains("TopJackpots", Tag.TAG_LIST)) {
            ListTag winners = tag.getList("TopJackpots", Tag.TAG_COMPOUND);
            List<JackpotWinner> loadedWinners = new ArrayList<>(
                    Math.min(10, winners.size()));
            for (int index = 0; index < winners.size(); index++) {
                JackpotWinner winner = JackpotWinner.load(winners.getCompound(index));
                if (winner != null) {
                    loadedWinners.add(winner);
                }
            }
            data.topJackpots = withJackpotWinner(loadedWinners, null);
        }

        // Falls back to the legacy tag; if neither exists getCompound yields an empty compound and
        // no payouts load.
        CompoundTag pendingSpurPayoutsTag = tag.contains(PENDING_SPUR_PAYOUTS_TAG, Tag.TAG_COMPOUND)
                ? tag.getCompound(PENDING_SPUR_PAYOUTS_TAG)
                : tag.getCompound(LEGACY_PENDING_SPUR_PAYOUTS_TAG);
        for (String key : pendingSpurPayoutsTag.getAllKeys()) {
            UUID uuid = parseUuid(key, "pending spur payout");
            long amount = pendingSpurPayoutsTag.getLong(key);
            // Malformed keys and zero or negative amounts are dropped, matching the rule that the
            // map holds only positive debts.
            if (uuid != null && amount > 0L) {
                data.pendingSpurPayouts.put(uuid, amount);
            }
        }

        CompoundTag players = tag.getCompound("PlayerStats");
        for (String key : players.getAllKeys()) {
            UUID uuid = parseUuid(key, "player stats");
            // Entries whose value is not a compound are skipped.
            if (uuid != null && players.contains(key, Tag.TAG_COMPOUND)) {
                data.playerStats.put(uuid, PlayerStats.load(players.getCompound(key)));
            }
        }

        CompoundTag games = tag.getCompound("GameStats");
        for (String key : games.getAllKeys()) {
            if (games.contains(key, Tag.TAG_COMPOUND)) {
                data.gameStats.put(key, GameStats.load(games.getCompound(key)));
            }
        }

        return data;
    }

    /**
     * Clamps the jackpot to at least 0 and the remainder to 0 through 9999, repairing values from
     * hand-edited or older data.
     */
    private synchronized void normalizePersistentValues() {
        long normalizedJackpot = Math.max(0L, jackpot);
        long normalizedRemainder = Math.max(
                0L,
                Math.min(contributionRemainderBasisPoints, 9_999L));
        if (jackpot != normalizedJackpot
                || contributionRemainderBasisPoints != normalizedRemainder) {
            jackpot = normalizedJackpot;
            contributionRemainderBasisPoints = normalizedRemainder;
            setDirty();
        }
    }

    /**
     * A bad key is logged and returns null so the caller skips just that entry instead of the
     * whole load failing.
     */
    private static UUID parseUuid(String value, String section) {
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException exception) {
            FenlaDorCasino.LOGGER.warn(
                    "Ignoring malformed UUID {} in casino {} SavedData",
                    value,
                    section);
            return null;
        }
    }

    /**
     * On overflow the result pins to the limit in the direction of right: Long.MAX_VALUE - 1 plus
     * 5 gives Long.MAX_VALUE.
     */
    private static long saturatedAdd(long left, long right) {
        try {
            return Math.addExact(left, right);
        } catch (ArithmeticException ignored) {
            return right >= 0L ? Long.MAX_VALUE : Long.MIN_VALUE;
        }
    }

    /**
     * Ranks by amount descending, then newer wins first, then name ascending, and keeps the top
     * 10; two 5000 wins place the later one higher. A null, zero-amount or blank-named winner is
     * not added, but the list is still re-sorted.
     */
    static List<JackpotWinner> withJackpotWinner(
            List<JackpotWinner> existing,
            JackpotWinner additional) {
        List<JackpotWinner> sorted = new ArrayList<>(existing);
        if (additional != null
                && additional.amount() > 0L
                && !additional.playerName().isBlank()) {
            sorted.add(additional);
        }

        sorted.sort(Comparator.comparingLong(JackpotWinner::amount).reversed()
                .thenComparing(Comparator.comparingLong(
                        JackpotWinner::wonAtEpochMillis).reversed())
                .thenComparing(JackpotWinner::playerName));
        return List.copyOf(sorted.subList(0, Math.min(10, sorted.size())));
    }

    /**
     * An invalid rank returns the same list unchanged; otherwise an unmodifiable copy without that
     * entry.
     */
    static List<JackpotWinner> withoutJackpotWinnerAtRank(
            List<JackpotWinner> existing,
            int rank) {
        if (rank < 1 || rank > existing.size()) {
            return existing;
        }

        List<JackpotWinner> remaining = new ArrayList<>(existing);
        remaining.remove(rank - 1);
        return List.copyOf(remaining);
    }

    /**
     * Mutable per-player counters, changed only inside the outer class's synchronized methods.
     */
    private static final class PlayerStats {
        private long wagered;
        private long paid;
        private long spins;
        private long wins;
        private long jackpots;

        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putLong("Wagered", wagered);
            tag.putLong("Paid", paid);
            tag.putLong("Spins", spins);
            tag.putLong("Wins", wins);
            tag.putLong("Jackpots", jackpots);
            return tag;
        }

        /**
         * Keys missing from the tag load as 0, so partial entries still load.
         */
        private static PlayerStats load(CompoundTag tag) {
            PlayerStats stats = new PlayerStats();
            stats.wagered = tag.getLong("Wagered");
            stats.paid = tag.getLong("Paid");
            stats.spins = tag.getLong("Spins");
            stats.wins = tag.getLong("Wins");
            stats.jackpots = tag.getLong("Jackpots");
            return stats;
        }
    }

    /**
     * Per-game counterpart of PlayerStats, with plays in place of spins.
     */
    private static final class GameStats {
        private long wagered;
        private long paid;
        private long plays;
        private long wins;
        private long jackpots;

        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putLong("Wagered", wagered);
            tag.putLong("Paid", paid);
            tag.putLong("Plays", plays);
            tag.putLong("Wins", wins);
            tag.putLong("Jackpots", jackpots);
            return tag;
        }

        /**
         * Uses the same key names that save writes; absent keys read as 0.
         */
        private static GameStats load(CompoundTag tag) {
            GameStats stats = new GameStats();
            stats.wagered = tag.getLong("Wagered");
            stats.paid = tag.getLong("Paid");
            stats.plays = tag.getLong("Plays");
            stats.wins = tag.getLong("Wins");
            stats.jackpots = tag.getLong("Jackpots");
            return stats;
        }
    }
}
