/*
 * Wires the casino mod into the loader: the constructor registers content, the common config and
 * event listeners, and the handlers act on later lifecycle events. Runtime settings are rebuilt
 * through CasinoRuntime.reloadOrDisable at common setup and again whenever this mod's config loads
 * or reloads. At server start the currency setup is checked, and any server player who logs in is
 * handed their pending payouts.
 */
package com.fenlador.casino;

import com.fenlador.casino.command.CasinoCommands;
import com.fenlador.casino.config.CasinoConfig;
import com.fenlador.casino.config.CasinoRuntime;
import com.fenlador.casino.economy.CurrencyService;
import com.fenlador.casino.economy.PendingSpurPayoutService;
import com.fenlador.casino.game.CasinoGameRegistry;
import com.fenlador.casino.game.slots.SlotsGame;
import com.fenlador.casino.registry.CasinoRegistries;
import com.mojang.logging.LogUtils;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

@Mod(FenlaDorCasino.MOD_ID)
public final class FenlaDorCasino {
    public static final String MOD_ID = "hubcraftcasino";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Setup and config listeners go on the mod bus; command registration, server start and login
     * go on the game-wide NeoForge bus.
     */
    public FenlaDorCasino(IEventBus modBus, ModContainer container) {
        CasinoRegistries.register(modBus);
        container.registerConfig(ModConfig.Type.COMMON, CasinoConfig.SPEC);
        modBus.addListener(this::commonSetup);
        modBus.addListener(this::onConfigLoaded);
        modBus.addListener(this::onConfigReloaded);
        NeoForge.EVENT_BUS.addListener(CasinoCommands::register);
        NeoForge.EVENT_BUS.addListener(this::serverStarting);
        NeoForge.EVENT_BUS.addListener(this::playerLoggedIn);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs this on the main thread after parallel setup, and the slots game is
        // registered before the runtime is rebuilt.
        event.enqueueWork(() -> {
            CasinoGameRegistry.register(new SlotsGame());
            CasinoRuntime.reloadOrDisable();
        });
    }

    private void onConfigLoaded(ModConfigEvent.Loading event) {
        // Config events fire for every mod's configs, so the id check keeps other mods' loads from
        // triggering a reload.
        if (MOD_ID.equals(event.getConfig().getModId())) {
            CasinoRuntime.reloadOrDisable();
        }
    }

    private void onConfigReloaded(ModConfigEvent.Reloading event) {
        if (MOD_ID.equals(event.getConfig().getModId())) {
            CasinoRuntime.reloadOrDisable();
        }
    }

    private void serverStarting(ServerStartingEvent event) {
        CurrencyService currency = new CurrencyService();
        // A failed check only writes an error; the server still starts.
        if (!currency.configurationValid()) {
            LOGGER.error("Hub-Craft Casino currency configuration is not usable. Verify Create: Numismatics is installed and item IDs in hubcraftcasino-common.toml exist. Spins will remain disabled.");
        }
    }

    private void playerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players qualify, and the pattern gives deliver the ServerPlayer it
        // needs.
        if (event.getEntity() instanceof ServerPlayer player) {
            PendingSpurPayoutService.deliver(player, false);
        }
    }
}
