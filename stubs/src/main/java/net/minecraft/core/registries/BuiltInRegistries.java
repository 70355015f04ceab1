// Stand-in for Minecraft 1.21.1's BuiltInRegistries (host); the registries this mod and the host use.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Every registry starts empty, so no vanilla entries such as minecraft:air exist here.
 */
public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>();
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>();
    public static final Registry<MenuType<?>> MENU = new Registry<>();
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>();

    private BuiltInRegistries() {
    }
}
