/*
 * Client-only entry point for the mod: the constructor registers the configuration screen, and the
 * mod-bus subscriber methods register the block entity renderers for the slot machine and jackpot
 * leaderboard and the screen for the slot machine menu.
 */
package com.fenlador.casino.client;

import com.fenlador.casino.client.render.JackpotLeaderboardRenderer;
import com.fenlador.casino.client.render.SlotMachineRenderer;
import com.fenlador.casino.client.screen.SlotMachineScreen;
import com.fenlador.casino.registry.CasinoRegistries;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = "hubcraftcasino", dist = Dist.CLIENT)
@EventBusSubscriber(modid = "hubcraftcasino", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FenlaDorCasinoClient {
    public FenlaDorCasinoClient(ModContainer container) {
        // Lets the mod list open NeoForge's generic configuration screen for this mod.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(CasinoRegistries.SLOT_MACHINE_BE.get(), SlotMachineRenderer::new);
        // Each factory receives the renderer provider context, which the renderers use to get the
        // font.
        event.registerBlockEntityRenderer(CasinoRegistries.JACKPOT_LEADERBOARD_BE.get(), JackpotLeaderboardRenderer::new);
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // The lambda passes the menu, the player inventory and the title straight to the screen
        // constructor.
        event.register(CasinoRegistries.SLOT_MACHINE_MENU.get(), (menu, inventory, title) -> new SlotMachineScreen(menu, inventory, title));
    }
}
