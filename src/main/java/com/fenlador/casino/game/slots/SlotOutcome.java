/*
 * Spin result whose symbol list is copied unmodifiably on construction.
 */
package com.fenlador.casino.game.slots;

import java.util.List;

public record SlotOutcome(List<String> symbols, long normalPayout, boolean jackpot) {
    public SlotOutcome {
        symbols = List.copyOf(symbols);
    }
}
