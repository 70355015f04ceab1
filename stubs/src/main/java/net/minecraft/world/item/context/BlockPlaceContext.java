// Stand-in for Minecraft 1.21.1's BlockPlaceContext (host): where and how a player places a block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public final class BlockPlaceContext {
    private final Level level;
    private final BlockPos clickedPos;
    private final Direction horizontalDirection;

    public BlockPlaceContext(Level level, BlockPos clickedPos, Direction horizontalDirection) {
        this.level = level;
        this.clickedPos = clickedPos;
        this.horizontalDirection = horizontalDirection;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getClickedPos() {
        return clickedPos;
    }

    /** The direction the placing player looks in. */
    public Direction getHorizontalDirection() {
        return horizontalDirection;
    }
}
