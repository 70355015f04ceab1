package com.fenlador.casino.economy;

import net.minecraft.resources.ResourceLocation;

/** One configured denomination: an item id and the value of a single item. */
public record CurrencyDefinition(ResourceLocation itemId, long value) {
    /**
     * Rejecting zero or negative values keeps the division and remainder in change-making well
     * defined.
     */
    public CurrencyDefinition {
        if (value <= 0) {
            throw new IllegalArgumentException("Currency denomination value must be positive");
        }
    }
}
