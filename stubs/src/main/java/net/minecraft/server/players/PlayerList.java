// Stand-in for Minecraft 1.21.1's PlayerList (host): the online players.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

public final class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        // Names match case-sensitively here; Minecraft's lookup ignores case.
        return players.stream().filter(player -> player.getGameProfile().getName().equals(name)).findFirst().orElse(null);
    }
}
