// Stand-in for Minecraft 1.21.1's HorizontalDirectionalBlock (host); only its FACING property.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class HorizontalDirectionalBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing",
            List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));

    protected HorizontalDirectionalBlock(Properties properties) {
        super(properties);
    }
}
