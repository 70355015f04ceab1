// Stand-in for Minecraft 1.21.1's BlockHitResult (host): the block a player clicked.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public final class BlockHitResult {
    private final BlockPos blockPos;

    public BlockHitResult(BlockPos blockPos) {
        this.blockPos = blockPos;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }
}
