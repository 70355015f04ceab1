/*
 * A reel symbol with its icon item and draw weight. Construction rejects null or blank ids and any
 * weight below one.
 */
package com.fenlador.casino.game.slots;

import net.minecraft.resources.ResourceLocation;

public record SymbolDefinition(String id, ResourceLocation iconItem, int weight) {
    public SymbolDefinition {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("Symbol id cannot be blank");
        }
        if (weight <= 0) {
            throw new IllegalArgumentException("Symbol weight must be positive");
        }
    }
}
