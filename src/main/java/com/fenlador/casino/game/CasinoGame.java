package com.fenlador.casino.game;

import net.minecraft.resources.ResourceLocation;

/** Identity of a casino game. */
public interface CasinoGame {
    /**
     * Must be unique across registered games; CasinoGameRegistry rejects duplicates.
     */
    ResourceLocation id();

    /** Plain display name, not a translation key. */
    String displayName();
}
