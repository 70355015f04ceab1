// Stand-in for Minecraft 1.21.1's Level (host): block states and block entities by position, a
// game time, and setBlock with removal, block entity creation, client updates and shape updates
// (a block that a shape update removes drops its loot).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Level implements LevelAccessor {
    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final HolderLookup.Provider registries = new HolderLookup.Provider() { };
    private long gameTime;

    public Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    /** Returns false when the state was already there. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // There is no build-height check here; Minecraft returns false outside it.
        BlockState old = getBlockState(pos);
        if (old.equals(state)) {
            return false;
        }
        if (state.isAir()) {
            states.remove(pos);
        } else {
            states.put(pos, state);
        }
        if (!isClientSide) {
            old.onRemove(this, pos, state, false);
        } else if (!old.is(state.getBlock())) {
            removeBlockEntity(pos);
        }
        BlockEntity blockEntity = blockEntities.get(pos);
        if (blockEntity != null) {
            blockEntity.setBlockState(state);
        } else {
            addBlockEntity(pos, state, null);
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) {
            sendBlockUpdated(pos, old, state, flags);
        }
        // Shape updates here recurse without limit and neighbours get no change calls; Minecraft
        // stops at 512 levels and notifies neighbours under UPDATE_NEIGHBORS.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighborPos = pos.relative(direction);
                BlockState neighbor = getBlockState(neighborPos);
                BlockState updated = neighbor.updateShape(direction.getOpposite(), state, this, neighborPos, pos);
                if (!updated.equals(neighbor)) {
                    // This drops loot even when UPDATE_SUPPRESS_DROPS is set; Minecraft then skips
                    // the drop.
                    if (updated.isAir()) {
                        // As in the host, a block that a shape update removes is destroyed and drops its loot.
                        Block.dropResources(neighbor, this, neighborPos, getBlockEntity(neighborPos), null, ItemStack.EMPTY);
                    }
                    setBlock(neighborPos, updated, flags & ~Block.UPDATE_NEIGHBORS);
                }
            }
        }
        return true;
    }

    /** Puts a state and its block entity in place as a loaded save holds them, with no updates. */
    public void loadBlock(BlockPos pos, BlockState state, @Nullable CompoundTag blockEntityTag) {
        states.put(pos, state);
        addBlockEntity(pos, state, blockEntityTag);
    }

    private void addBlockEntity(BlockPos pos, BlockState state, @Nullable CompoundTag tag) {
        if (state.getBlock() instanceof EntityBlock block) {
            BlockEntity blockEntity = block.newBlockEntity(pos, state);
            if (blockEntity != null) {
                if (tag != null) {
                    blockEntity.loadWithComponents(tag, registries);
                }
                blockEntity.setLevel(this);
                blockEntities.put(pos, blockEntity);
            }
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.remove(pos);
        if (blockEntity != null) {
            blockEntity.setRemoved();
        }
    }

    /** The server sends the change to the client; a client level has no one to tell. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public Map<BlockPos, BlockState> blockStates() {
        return Map.copyOf(states);
    }

    public List<BlockEntity> blockEntities() {
        return new ArrayList<>(blockEntities.values());
    }
}
