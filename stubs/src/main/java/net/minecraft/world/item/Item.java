// Stand-in for Minecraft 1.21.1's Item (host); every item here stacks to 64.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    /**
     * The properties are ignored here; Minecraft applies them.
     */
    public Item(Properties properties) {
    }

    public int getDefaultMaxStackSize() {
        return 64;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    @Override
    public Item asItem() {
        return this;
    }

    public static class Properties {
    }
}
