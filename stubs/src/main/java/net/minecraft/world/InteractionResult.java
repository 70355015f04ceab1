// Stand-in for Minecraft 1.21.1's InteractionResult (host); only what this mod and the host use.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, PASS
}
