// Stand-in for Minecraft 1.21.1's RenderShape (host); only what this mod calls.
package net.minecraft.world.level.block;

public enum RenderShape {
    MODEL
}
