// Stand-in for Minecraft 1.21.1's ServerPlayer (host): prints chat and action-bar lines and opens menus.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;

public final class ServerPlayer extends Player {
    public final MinecraftServer server;
    public int permissionLevel;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, GameProfile gameProfile, int permissionLevel) {
        super(gameProfile);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public void sendSystemMessage(Component message) {
        server.out.accept("[to " + getGameProfile().getName() + "] " + message.getString());
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        server.out.accept((actionBar ? "[bar " : "[to ") + getGameProfile().getName() + "] " + message.getString());
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        closeContainer();
        containerCounter = containerCounter % 100 + 1;
        // A null menu from the provider still yields the counter here; Minecraft returns an empty
        // OptionalInt and opens nothing.
        containerMenu = provider.createMenu(containerCounter, getInventory(), this);
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf();
        extraDataWriter.accept(data);
        if (Minecraft.getInstance().connection == this) {
            Minecraft.getInstance().openMenu(containerMenu, provider.getDisplayName(), data);
        }
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        // Minecraft calls removed on the closed menu and puts the inventory menu back; this stub
        // only clears the field.
        containerMenu = null;
        if (Minecraft.getInstance().connection == this) {
            Minecraft.getInstance().setScreen(null);
        }
    }
}
