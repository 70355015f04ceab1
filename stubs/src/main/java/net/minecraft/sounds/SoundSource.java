// Stand-in for Minecraft 1.21.1's SoundSource (host); only what this mod calls.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS
}
