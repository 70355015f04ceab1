/*
 * Checks a weighted non-jackpot outcome at construction: it stores an unmodifiable copy of exactly
 * three symbols, a multiplier that is not negative, and a weight that is positive. Zero
 * multipliers are allowed, but zero weights are not.
 */
package com.fenlador.casino.game.slots;

import java.util.List;

/** A weighted, non-jackpot combination. */
public record NormalOutcomeDefinition(List<String> symbols, long multiplierBasisPoints, int weight) {
    public NormalOutcomeDefinition {
        symbols = List.copyOf(symbols);
        if (symbols.size() != 3) {
            throw new IllegalArgumentException("A normal outcome must contain exactly three symbols");
        }
        if (multiplierBasisPoints < 0) {
            throw new IllegalArgumentException("Outcome multiplier cannot be negative");
        }
        if (weight <= 0) {
            throw new IllegalArgumentException("Outcome weight must be positive");
        }
    }
}
