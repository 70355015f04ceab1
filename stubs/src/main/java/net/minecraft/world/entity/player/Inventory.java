// Stand-in for Minecraft 1.21.1's player Inventory (host): 36 main slots, then four armour slots and the offhand.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public final class Inventory {
    private final ItemStack[] items = new ItemStack[41];

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    /** The stand-in keeps no change counter; nothing here watches the inventory. */
    public void setChanged() {
    }
}
