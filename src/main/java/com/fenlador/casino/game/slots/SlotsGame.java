/*
 * Supplies the three-reel slots game to the CasinoGame interface through a fixed resource
 * identifier and display name.
 */
package com.fenlador.casino.game.slots;

import com.fenlador.casino.game.CasinoGame;

import net.minecraft.resources.ResourceLocation;

public final class SlotsGame implements CasinoGame {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("hubcraftcasino", "slots");

    @Override
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public String displayName() {
        return "Three-Reel Slots";
    }
}
