// Stand-in for Minecraft 1.21.1's MinecraftServer (host): one overworld, the player list, the
// command dispatcher, and ticks that keep open menus and the client in step.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    /** Where chat, feedback and drops are printed. */
    public final Consumer<String> out;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    public MinecraftServer(Consumer<String> out, Map<String, CompoundTag> savedData) {
        this.out = out;
        this.overworld = new ServerLevel(this, savedData);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public CommandDispatcher<CommandSourceStack> getCommands() {
        return commands;
    }

    public void tick() {
        overworld.tick();
        for (ServerPlayer player : playerList.getPlayers()) {
            if (player.containerMenu != null && !player.containerMenu.stillValid(player)) {
                player.closeContainer();
            } else if (player.containerMenu != null) {
                player.containerMenu.broadcastChanges();
            }
        }
        Minecraft.getInstance().serverTicked(overworld);
    }
}
