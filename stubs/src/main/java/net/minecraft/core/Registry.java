// Stand-in for Minecraft 1.21.1's Registry (host): ids mapped to entries and back.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public final class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

    /**
     * Never freezes, unlike Minecraft's built-in registries, which reject registration once
     * frozen.
     */
    public void register(ResourceLocation id, T value) {
        if (byId.putIfAbsent(id, value) != null) {
            throw new IllegalStateException("Duplicate registration: " + id);
        }
        ids.put(value, id);
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Nullable
    public T get(ResourceLocation id) {
        return byId.get(id);
    }

    @Nullable
    public ResourceLocation getKey(T value) {
        return ids.get(value);
    }

    public Set<ResourceLocation> keySet() {
        return byId.keySet();
    }
}
