/*
 * Registers a stub game and then the slots game, and checks the registry: it keeps registration
 * order, an earlier listing does not change with later registrations, a second game with an
 * existing id is refused, and the listing cannot be cleared.
 */
package com.fenlador.casino.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenlador.casino.game.slots.SlotsGame;

import java.util.Collection;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class CasinoGameRegistryTest {
    /**
     * A minimal game whose display name is the path of its id.
     */
    private record Game(ResourceLocation id) implements CasinoGame {
        @Override
        public String displayName() {
            return id.path();
        }
    }

    @Test
    void registersInOrderAndRefusesDuplicates() {
        Game dice = new Game(ResourceLocation.fromNamespaceAndPath("test", "dice"));
        assertSame(dice, CasinoGameRegistry.register(dice));
        Collection<CasinoGame> before = CasinoGameRegistry.all();
        SlotsGame slots = CasinoGameRegistry.register(new SlotsGame());

        assertEquals(List.of(dice, slots), List.copyOf(CasinoGameRegistry.all()));
        assertEquals(List.of(dice), List.copyOf(before), "an earlier listing does not see later games");
        // The stub reuses SlotsGame.ID, so it duplicates the slots game registered just above.
        assertThrows(IllegalArgumentException.class, () -> CasinoGameRegistry.register(new Game(SlotsGame.ID)));
        assertThrows(UnsupportedOperationException.class, () -> CasinoGameRegistry.all().clear());
    }
}
