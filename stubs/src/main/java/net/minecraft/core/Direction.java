// Stand-in for Minecraft 1.21.1's Direction (host); only what this mod and the host call.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    final int stepX;
    final int stepY;
    final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    /** Opposite faces sit next to each other in the declaration order. */
    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("No clockwise direction for " + this);
        };
    }

    /** Degrees about the vertical axis: south 0, west 90, north 180, east 270. */
    public float toYRot() {
        return switch (this) {
            case SOUTH -> 0F;
            case WEST -> 90F;
            case NORTH -> 180F;
            case EAST -> 270F;
            // Minecraft gives 270 for up and down instead of throwing.
            default -> throw new IllegalStateException("No rotation for " + this);
        };
    }
}
