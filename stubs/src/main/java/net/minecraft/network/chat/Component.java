// Stand-in for Minecraft 1.21.1's Component (host): literal or translated text, resolved on use.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

@FunctionalInterface
public interface Component {
    String getString();

    static Component literal(String text) {
        return () -> text;
    }

    static Component empty() {
        return literal("");
    }

    static Component translatable(String key, Object... args) {
        return () -> Language.format(key, args);
    }
}
