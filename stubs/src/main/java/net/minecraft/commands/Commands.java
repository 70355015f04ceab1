// Stand-in for Minecraft 1.21.1's Commands (host): builders for command nodes.
package net.minecraft.commands;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

public final class Commands {
    private Commands() {
    }

    /**
     * Returns a plain builder, not Brigadier's LiteralArgumentBuilder.
     */
    public static ArgumentBuilder<CommandSourceStack> literal(String name) {
        return new ArgumentBuilder<>(name, null);
    }

    public static <T> ArgumentBuilder<CommandSourceStack> argument(String name, ArgumentType<T> type) {
        return new ArgumentBuilder<>(name, type);
    }
}
