// Stand-in for Minecraft 1.21.1's Language (host): en_us translations read from
// assets/<namespace>/lang/en_us.json on the class path, for each registered namespace.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class Language {
    private static final Map<String, String> ENTRIES = new HashMap<>();
    private static final Set<String> LOADED = new HashSet<>();

    private Language() {
    }

    /** An unknown key reads as the key; %s and %1$s take the arguments in order. */
    public static synchronized String format(String key, Object... args) {
        // Only en_us is read, and only for namespaces with a registered item, each loaded once on
        // first use; Minecraft loads every namespace's file for the selected language when
        // resources reload.
        BuiltInRegistries.ITEM.keySet().stream().map(ResourceLocation::namespace).filter(LOADED::add).forEach(Language::load);
        String pattern = ENTRIES.get(key);
        if (pattern == null) {
            return key;
        }
        Object[] texts = Arrays.stream(args).map(arg -> arg instanceof Component component ? component.getString() : String.valueOf(arg)).toArray();
        try {
            return String.format(pattern, texts);
        } catch (IllegalFormatException exception) {
            return pattern;
        }
    }

    private static void load(String namespace) {
        try (InputStream in = Language.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            if (in != null) {
                ENTRIES.putAll(new Gson().<Map<String, String>>fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() { }.getType()));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
