/*
 * Keeps casino games keyed by id, in registration order. Both methods synchronize on the class,
 * and all returns an unmodifiable snapshot that later registrations do not change.
 */
package com.fenlador.casino.game;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Static registry of casino games; duplicate ids are rejected. */
public final class CasinoGameRegistry {
    private static final Map<ResourceLocation, CasinoGame> GAMES = new LinkedHashMap<>();

    private CasinoGameRegistry() {
    }

    public static synchronized <T extends CasinoGame> T register(T game) {
        // The first game with a given id is kept. A second one throws, and the game passed in is
        // returned so it can be registered in the same expression that stores it.
        if (GAMES.putIfAbsent(game.id(), game) != null) {
            throw new IllegalArgumentException("Duplicate casino game: " + game.id());
        }
        return game;
    }

    public static synchronized Collection<CasinoGame> all() {
        return List.copyOf(GAMES.values());
    }
}
