// Stand-in for Minecraft 1.21.1's MapColor (host); the colours this mod names. Nothing here draws maps.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor METAL = new MapColor();
    public static final MapColor COLOR_BLACK = new MapColor();

    private MapColor() {
    }
}
