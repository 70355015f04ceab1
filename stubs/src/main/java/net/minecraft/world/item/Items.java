// Stand-in for Minecraft 1.21.1's Items (host): the vanilla items this mod and its default config name.
// The host loads this class at start, which registers them (and, through AIR, the vanilla blocks).
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", new BlockItem(Blocks.AIR, new Item.Properties()));
    public static final Item LEVER = block("lever");
    public static final Item CREEPER_HEAD = block("creeper_head");

    static {
        List.of("stone", "bell", "redstone_block").forEach(Items::block);
        List.of("paper", "coal", "sweet_berries", "glow_berries", "iron_ingot", "diamond")
                .forEach(id -> register(id, new Item(new Item.Properties())));
    }

    private Items() {
    }

    private static Item block(String id) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(id));
        return register(id, new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String id, Item item) {
        BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(id), item);
        return item;
    }
}
