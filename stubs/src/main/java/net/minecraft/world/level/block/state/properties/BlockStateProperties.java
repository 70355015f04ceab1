// Stand-in for Minecraft 1.21.1's BlockStateProperties (host); only what this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class BlockStateProperties {
    public static final Property<DoubleBlockHalf> DOUBLE_BLOCK_HALF = new Property<>("half", List.of(DoubleBlockHalf.values()));

    private BlockStateProperties() {
    }
}
