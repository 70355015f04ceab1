// Stand-in for NeoForge 21.1's RegisterMenuScreensEvent: which screen opens for a menu type.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public final class RegisterMenuScreensEvent extends Event implements IModBusEvent {
    private final Map<MenuType<?>, ScreenConstructor<?>> screens;

    public RegisterMenuScreensEvent(Map<MenuType<?>, ScreenConstructor<?>> screens) {
        this.screens = screens;
    }

    /**
     * A repeated menu type silently replaces the earlier screen here, whereas vanilla MenuScreens
     * throws on a duplicate.
     */
    public <M extends AbstractContainerMenu> void register(MenuType<? extends M> type, ScreenConstructor<M> factory) {
        screens.put(type, factory);
    }

    @FunctionalInterface
    public interface ScreenConstructor<M extends AbstractContainerMenu> {
        Screen create(M menu, Inventory inventory, Component title);
    }
}
