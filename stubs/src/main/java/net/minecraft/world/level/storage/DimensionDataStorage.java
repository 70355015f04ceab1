// Stand-in for Minecraft 1.21.1's DimensionDataStorage (host): creates saved data, or loads it from
// the tag last saved under its name; saving writes the data marked dirty.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public final class DimensionDataStorage {
    private final Map<String, SavedData> loaded = new HashMap<>();
    private final Map<String, CompoundTag> saved;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Map<String, CompoundTag> saved, HolderLookup.Provider registries) {
        this.saved = new HashMap<>(saved);
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = loaded.get(name);
        if (data == null) {
            data = saved.containsKey(name) ? factory.deserializer().apply(saved.get(name), registries) : factory.constructor().get();
            loaded.put(name, data);
        }
        return (T) data;
    }

    public Map<String, CompoundTag> save() {
        loaded.forEach((name, data) -> {
            if (data.isDirty()) {
                saved.put(name, data.save(new CompoundTag(), registries));
                data.setDirty(false);
            }
        });
        // Every saved tag is returned, loaded or not, instead of Minecraft's writing each dirty
        // entry to its own file.
        return Map.copyOf(saved);
    }
}
