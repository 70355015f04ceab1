/*
 * Registers the `/casino` command tree and implements each subcommand against the persistent
 * casino data and the current configuration snapshot. Claim, own stats, paytable and announcement
 * settings are open to any player. Another player's stats, config, reload and every admin
 * subcommand require permission level 2. Each handler fetches `CasinoSavedData` from the server or
 * `CasinoRuntime` for the current snapshot on every call, replies to the source, and returns 1 for
 * success or 0 for a failure or no-op. Admin changes use `sendSuccess` with broadcasting on, so
 * other operators see them.
 */
package com.fenlador.casino.command;

import com.fenlador.casino.FenlaDorCasino;
import com.fenlador.casino.config.CasinoRuntime;
import com.fenlador.casino.data.CasinoSavedData;
import com.fenlador.casino.economy.PendingSpurPayoutService;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;

import java.math.BigDecimal;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class CasinoCommands {
    private CasinoCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The `requires` on the `player` argument only gates `/casino stats <player>`, while bare
        // `/casino stats` stays open. The `requires` on `admin` gates every node beneath it.
        // `getPlayerOrException` makes player-only subcommands fail when run from a non-player
        // source.
        dispatcher.register(Commands.literal("casino")
                .then(Commands.literal("claim").executes(context ->
                        claim(context.getSource().getPlayerOrException())))
                .then(Commands.literal("stats")
                        .executes(context -> playerStats(context.getSource(), context.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .requires(source -> source.hasPermission(2))
                                .executes(context -> playerStats(context.getSource(), EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("config").requires(source -> source.hasPermission(2))
                        .executes(context -> config(context.getSource())))
                .then(Commands.literal("paytable")
                        .executes(context -> paytable(context.getSource())))
                .then(Commands.literal("announcements")
                        .then(Commands.literal("mute").executes(context -> setAnnouncementsMuted(
                                context.getSource().getPlayerOrException(), true)))
                        .then(Commands.literal("unmute").executes(context -> setAnnouncementsMuted(
                                context.getSource().getPlayerOrException(), false)))
                        .then(Commands.literal("status").executes(context -> announcementStatus(
                                context.getSource().getPlayerOrException()))))
                .then(Commands.literal("reload").requires(source -> source.hasPermission(2))
                        .executes(context -> reload(context.getSource())))
                .then(Commands.literal("admin").requires(source -> source.hasPermission(2))
                        .then(Commands.literal("stats").executes(context -> globalStats(context.getSource()))
                                .then(Commands.literal("reset").executes(context -> resetStatistics(context.getSource()))))
                        .then(Commands.literal("leaderboard")
                                .then(Commands.literal("remove")
                                        .then(Commands.argument("rank", IntegerArgumentType.integer(1, 10))
                                                .executes(context -> removeLeaderboardRank(context.getSource(),
                                                        IntegerArgumentType.getInteger(context, "rank"))))))
                        .then(Commands.literal("jackpot")
                        .then(Commands.literal("get").executes(context -> jackpotGet(context.getSource())))
                        .then(Commands.literal("set")
                                .then(Commands.argument("amount", LongArgumentType.longArg(0))
                                        .executes(context -> jackpotSet(context.getSource(), LongArgumentType.getLong(context, "amount")))))
                        .then(Commands.literal("add")
                                .then(Commands.argument("amount", LongArgumentType.longArg())
                                        .executes(context -> jackpotAdd(context.getSource(), LongArgumentType.getLong(context, "amount")))))
                        .then(Commands.literal("reset").executes(context -> jackpotReset(context.getSource())))
                        .then(Commands.literal("force-next")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> forceNextJackpot(context.getSource(),
                                                EntityArgument.getPlayer(context, "player")))))
                        .then(Commands.literal("clear-forced")
                                .executes(context -> clearForcedJackpot(context.getSource()))))));
    }

    private static int claim(ServerPlayer player) {
        // The boolean from `deliver` becomes the command result, so a claim that delivers nothing
        // returns 0.
        return PendingSpurPayoutService.deliver(player, true) ? 1 : 0;
    }

    private static int playerStats(CommandSourceStack source, ServerPlayer player) {
        // Stats are looked up by UUID, so they follow the player across name changes.
        CasinoSavedData.PlayerStatsView stats = CasinoSavedData.get(source.getServer()).playerStats(player.getUUID());
        source.sendSuccess(() -> Component.translatable("command.hubcraftcasino.player_stats",
                player.getDisplayName(), stats.spins(), stats.wins(), stats.wagered(), stats.paid(),
                stats.jackpots(), stats.pendingSpurPayout()), false);
        return 1;
    }

    private static int globalStats(CommandSourceStack source) {
        CasinoSavedData.GlobalStats stats = CasinoSavedData.get(source.getServer()).globalStats();
        source.sendSuccess(() -> Component.translatable("command.hubcraftcasino.global_stats",
                stats.jackpot(), stats.spins(), stats.wins(), stats.wagered(), stats.normalPaid(),
                stats.jackpotPaid(), stats.accountingNet(), stats.pendingSpurPayouts(),
                stats.jackpotsWon()), false);
        // The last-winner line is sent only when a winner name is recorded, which avoids a blank
        // name in the message.
        if (!stats.lastJackpotWinner().isBlank()) {
            source.sendSuccess(() -> Component.translatable("command.hubcraftcasino.last_jackpot",
                    stats.lastJackpotWinner(), stats.biggestWin()), false);
        }
        return 1;
    }

    private static int resetStatistics(CommandSourceStack source) {
        CasinoSavedData.get(source.getServer()).resetStatistics();
        // The `true` argument also echoes this reset to other operators and the server log.
        source.sendSuccess(() -> Component.literal(
                "Casino statistics reset. The jackpot, leaderboard, and pending spur payouts were not changed."), true);
        return 1;
    }

    private static int removeLeaderboardRank(CommandSourceStack source, int rank) {
        // `rank` is limited to 1–10 by its argument type. A null result means no winner occupies
        // that rank, and the command returns 0 without changing anything.
        CasinoSavedData.JackpotWinner removed = CasinoSavedData.get(source.getServer()).removeLeaderboardRank(rank);
        if (removed == null) {
            source.sendFailure(Component.literal("No jackpot winner is currently recorded at rank " + rank + "."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Removed leaderboard rank " + rank + ": "
                + removed.playerName() + " (" + removed.amount() + " spurs)."), true);
        return 1;
    }

    private static int config(CommandSourceStack source) {
        CasinoRuntime.Snapshot config = CasinoRuntime.get();
        source.sendSuccess(() -> Component.translatable("command.hubcraftcasino.config",
                config.baseRtp().toPlainString(), config.totalFundedRtp().toPlainString(),
                config.jackpotContributionBasisPoints(), config.singleEntryJackpotChance().toPlainString(),
                config.rtpAllowed()), false);
        // The config is printed either way, but the result is 0 when `rtpAllowed` is false, so
        // command blocks or scripts can detect it.
        return config.rtpAllowed() ? 1 : 0;
    }

    private static int paytable(CommandSourceStack source) {
        CasinoRuntime.Snapshot config = CasinoRuntime.get();
        source.sendSuccess(() -> Component.literal("Slot paytable (gross wager multipliers):"), false);
        // Each rule prints as its space-joined symbols and a multiplier in the same basis-point
        // format as the screen, for example 15000 prints as "1.5x".
        config.slotDefinition().payRules().forEach(rule -> source.sendSuccess(() -> Component.literal(
                String.join(" ", rule.pattern()) + " = "
                        + BigDecimal.valueOf(rule.multiplierBasisPoints(), 4).stripTrailingZeros().toPlainString() + "x"), false));
        String jackpotPattern = config.slotDefinition().jackpotPattern().stream()
                .map(symbol -> "seven".equals(symbol) ? "creeper" : symbol)
                .collect(Collectors.joining(" "));
        source.sendSuccess(() -> Component.literal("Jackpot: " + jackpotPattern), false);
        return 1;
    }

    private static int reload(CommandSourceStack source) {
        try {
            // On success, the reply reports the total funded RTP of the newly loaded snapshot.
            CasinoRuntime.Snapshot config = CasinoRuntime.reload();
            source.sendSuccess(() -> Component.translatable("command.hubcraftcasino.reloaded",
                    config.totalFundedRtp().toPlainString()), true);
            return 1;
        } catch (RuntimeException exception) {
            FenlaDorCasino.LOGGER.error("Casino configuration reload failed", exception);
            source.sendFailure(Component.literal("Casino configuration reload failed: " + exception.getMessage()));
            return 0;
        }
    }

    private static int jackpotGet(CommandSourceStack source) {
        long jackpot = CasinoSavedData.get(source.getServer()).jackpot();
        source.sendSuccess(() -> Component.translatable("command.hubcraftcasino.jackpot", jackpot), false);
        return 1;
    }

    private static int jackpotSet(CommandSourceStack source, long amount) {
        // `longArg(0)` already rejects negative amounts. The new value is echoed back through
        // `jackpotGet`.
        CasinoSavedData.get(source.getServer()).setJackpot(amount);
        return jackpotGet(source);
    }

    private static int jackpotAdd(CommandSourceStack source, long amount) {
        // `add` accepts negative amounts. An `ArithmeticException` from `addJackpot` is reported
        // as an overflow and returns 0.
        try {
            CasinoSavedData.get(source.getServer()).addJackpot(amount);
            return jackpotGet(source);
        } catch (ArithmeticException exception) {
            source.sendFailure(Component.literal("Jackpot amount overflowed the supported range"));
            return 0;
        }
    }

    private static int jackpotReset(CommandSourceStack source) {
        // Restores the jackpot to the configured reset amount from the current snapshot.
        CasinoSavedData.get(source.getServer()).setJackpot(CasinoRuntime.get().jackpotReset());
        return jackpotGet(source);
    }

    private static int setAnnouncementsMuted(ServerPlayer player, boolean muted) {
        // The mute flag is stored per player UUID in the saved data.
        CasinoSavedData.get(player.server).setJackpotAnnouncementsMuted(player.getUUID(), muted);
        player.sendSystemMessage(Component.literal(muted
                ? "Jackpot-win announcements are now muted for you."
                : "Jackpot-win announcements are now enabled for you."));
        return 1;
    }

    private static int announcementStatus(ServerPlayer player) {
        boolean muted = CasinoSavedData.get(player.server).jackpotAnnouncementsMuted(player.getUUID());
        player.sendSystemMessage(Component.literal(muted
                ? "Jackpot-win announcements are muted for you."
                : "Jackpot-win announcements are enabled for you."));
        return 1;
    }

    private static int forceNextJackpot(CommandSourceStack source, ServerPlayer player) {
        // The player is recorded by UUID. The broadcast message tells operators that the player's
        // next accepted spin wins the jackpot.
        CasinoSavedData.get(source.getServer()).forceNextJackpot(player.getUUID());
        source.sendSuccess(() -> Component.literal("TEST ONLY: the next accepted slot spin by "
                + player.getGameProfile().getName() + " will win the current progressive jackpot."), true);
        return 1;
    }

    private static int clearForcedJackpot(CommandSourceStack source) {
        // `clearForcedNextJackpot` reports whether anything was pending, and the result is 0 when
        // nothing was.
        boolean cleared = CasinoSavedData.get(source.getServer()).clearForcedNextJackpot();
        source.sendSuccess(() -> Component.literal(cleared
                ? "Cleared the pending forced jackpot test." : "No forced jackpot test was pending."), true);
        return cleared ? 1 : 0;
    }
}
