// Stand-in for Minecraft 1.21.1's SavedData (host): data kept per world, saved when dirty.
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public void setDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    /**
     * Minecraft's Factory also takes a data fixer type, which is left out here.
     */
    public record Factory<T extends SavedData>(Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer) {
    }
}
