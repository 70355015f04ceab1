/*
 * Pays out the amount stored as pending for a player in CasinoSavedData through CurrencyService,
 * and clears the stored amount only after the payout succeeds. If the inventory cannot take it,
 * the amount stays pending for a later call. The player always gets a message, except when nothing
 * is pending and announceEmpty is false. Returns true only when a payout was delivered.
 */
package com.fenlador.casino.economy;

import com.fenlador.casino.data.CasinoSavedData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class PendingSpurPayoutService {
    /**
     * CurrencyService has no instance fields, so one shared instance serves all players.
     */
    private static final CurrencyService CURRENCY = new CurrencyService();

    private PendingSpurPayoutService() {
    }

    public static boolean deliver(ServerPlayer player, boolean announceEmpty) {
        CasinoSavedData data = CasinoSavedData.get(player.server);
        long spurPayout = data.pendingSpurPayout(player.getUUID());
        if (spurPayout <= 0L) {
            if (announceEmpty) {
                player.sendSystemMessage(Component.translatable("message.hubcraftcasino.no_payout"));
            }
            return false;
        }
        if (!CURRENCY.payout(player, spurPayout)) {
            player.sendSystemMessage(Component.translatable("message.hubcraftcasino.payout_pending", spurPayout));
            return false;
        }
        // Runs only after a successful payout and passes the exact amount that was delivered.
        data.clearPendingSpurPayout(player.getUUID(), spurPayout);
        player.sendSystemMessage(Component.translatable("message.hubcraftcasino.payout_delivered", spurPayout));
        return true;
    }
}
