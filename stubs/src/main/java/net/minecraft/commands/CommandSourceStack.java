// Stand-in for Minecraft 1.21.1's CommandSourceStack (host): who runs a command, with what
// permission, and where its feedback is printed.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class CommandSourceStack {
    private final MinecraftServer server;
    @Nullable
    private final ServerPlayer player;
    private final int permissionLevel;

    /** A null player is the console. */
    public CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /** Feedback to the source; when logged, operators are told too. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        String text = message.get().getString();
        server.out.accept(prefix() + text);
        if (allowLogging) {
            server.out.accept("[ops] " + text);
        }
    }

    public void sendFailure(Component message) {
        server.out.accept(prefix() + "error: " + message.getString());
    }

    private String prefix() {
        return player == null ? "[console] " : "[to " + player.getGameProfile().getName() + "] ";
    }
}
