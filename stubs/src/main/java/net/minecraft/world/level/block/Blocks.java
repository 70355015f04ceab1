// Stand-in for Minecraft 1.21.1's Blocks (host): air and the vanilla blocks this mod and the host name.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().noCollission());
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of());
    public static final Block REDSTONE_BLOCK = register("redstone_block", BlockBehaviour.Properties.of());
    public static final Block BELL = register("bell", BlockBehaviour.Properties.of().noOcclusion());
    public static final Block LEVER = register("lever", BlockBehaviour.Properties.of().noCollission());
    public static final Block CREEPER_HEAD = register("creeper_head", BlockBehaviour.Properties.of().noOcclusion());

    private Blocks() {
    }

    private static Block register(String id, BlockBehaviour.Properties properties) {
        // Each entry is a plain Block, unlike Minecraft, where bell, lever and creeper head have
        // their own block classes.
        Block block = new Block(properties);
        BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(id), block);
        return block;
    }
}
