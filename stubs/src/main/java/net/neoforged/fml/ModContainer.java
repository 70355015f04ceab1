// Stand-in for NeoForge 21.1's ModContainer (FML): a loaded mod, its configs and extension points.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModContainer {
    private final String modId;
    private final String displayName;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    public ModContainer(String modId, String displayName) {
        this.modId = modId;
        this.displayName = displayName;
    }

    public String getModId() {
        return modId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        // The config is only listed here; NeoForge also registers it with its config tracker,
        // which loads and saves its file.
        configs.add(new ModConfig(type, spec, this));
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensions.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensions.get(point)));
    }
}
