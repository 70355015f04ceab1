// Stand-in for Minecraft 1.21.1's LootParams (host): the mod only passes its builder on.
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;

public final class LootParams {
    private LootParams() {
    }

    public static final class Builder {
        public Builder(ServerLevel level) {
        }
    }
}
