// Stand-in for Minecraft 1.21.1's BlockPos (host); only what this mod and the host call.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public record BlockPos(int x, int y, int z) {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    /** Unpacks asLong: 26 bits of x, 26 of z and 12 of y. */
    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    public long asLong() {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
    }

    public int getY() {
        return y;
    }

    public BlockPos relative(Direction direction, int distance) {
        return new BlockPos(x + direction.stepX * distance, y + direction.stepY * distance, z + direction.stepZ * distance);
    }

    public BlockPos relative(Direction direction) {
        return relative(direction, 1);
    }

    public BlockPos above() {
        return above(1);
    }

    public BlockPos above(int distance) {
        return relative(Direction.UP, distance);
    }

    public BlockPos below() {
        return below(1);
    }

    public BlockPos below(int distance) {
        return relative(Direction.DOWN, distance);
    }

    public Vec3 getCenter() {
        return new Vec3(x + 0.5, y + 0.5, z + 0.5);
    }

    /**
     * Gives "x y z", unlike Minecraft's BlockPos{x=…, y=…, z=…} form.
     */
    @Override
    public String toString() {
        return x + " " + y + " " + z;
    }
}
