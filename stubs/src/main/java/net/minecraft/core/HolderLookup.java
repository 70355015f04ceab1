// Stand-in for Minecraft 1.21.1's HolderLookup (host); the mod only passes providers on.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
