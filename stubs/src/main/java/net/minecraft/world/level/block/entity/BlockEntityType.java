// Stand-in for Minecraft 1.21.1's BlockEntityType (host): a registered token; the blocks create the entities.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockEntityType<T extends BlockEntity> {
    private BlockEntityType() {
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private Builder() {
        }

        /**
         * The factory and valid blocks are dropped here; the host type keeps both.
         */
        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... validBlocks) {
            return new Builder<>();
        }

        /** The argument is DataFixerUpper's type, which nothing here uses. */
        public BlockEntityType<T> build(Object dataType) {
            return new BlockEntityType<>();
        }
    }
}
