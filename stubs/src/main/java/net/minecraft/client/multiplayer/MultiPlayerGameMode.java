// Stand-in for Minecraft 1.21.1's MultiPlayerGameMode (client): sends a menu button press to the server's menu.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class MultiPlayerGameMode {
    private final ServerPlayer connection;

    public MultiPlayerGameMode(ServerPlayer connection) {
        this.connection = connection;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = connection.containerMenu;
        if (menu != null && menu.containerId == containerId && menu.clickMenuButton(connection, buttonId)) {
            menu.broadcastChanges();
        }
    }
}
