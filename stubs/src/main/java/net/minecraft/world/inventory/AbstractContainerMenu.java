// Stand-in for Minecraft 1.21.1's AbstractContainerMenu (host): data slots, button clicks, and the
// copy of the data slots to the client's menu.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ContainerData> dataSlots = new ArrayList<>();
    /** The client's copy of this server menu, which broadcastChanges writes to. */
    @Nullable
    public AbstractContainerMenu remote;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected void addDataSlots(ContainerData data) {
        dataSlots.add(data);
    }

    /**
     * An index past all slots is ignored here; Minecraft's list lookup throws.
     */
    public void setData(int index, int value) {
        for (ContainerData data : dataSlots) {
            if (index < data.getCount()) {
                data.set(index, value);
                return;
            }
            index -= data.getCount();
        }
    }

    /**
     * Every data value is sent on each call; Minecraft sends only values changed since the last
     * broadcast.
     */
    public void broadcastChanges() {
        int index = 0;
        for (ContainerData data : dataSlots) {
            for (int slot = 0; slot < data.getCount(); slot++) {
                if (remote != null) {
                    remote.setData(index, data.get(slot));
                }
                index++;
            }
        }
    }

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);
}
