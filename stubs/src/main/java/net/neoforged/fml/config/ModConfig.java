// Stand-in for NeoForge 21.1's ModConfig (FML): a mod's config spec and the file it is read from.
package net.neoforged.fml.config;

import java.util.Locale;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final ModContainer container;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        this.container = container;
    }

    public String getModId() {
        return container.getModId();
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    /** For example hubcraftcasino-common.toml, under the config folder. */
    public String getFileName() {
        return getModId() + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    public enum Type {
        /**
         * NeoForge also has CLIENT and SERVER types.
         */
        COMMON
    }
}
