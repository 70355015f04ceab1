/*
 * A three-position pattern with a multiplier that is not negative. matches compares each position
 * of a spin result against it, and "*" accepts any symbol in its position.
 */
package com.fenlador.casino.game.slots;

import java.util.List;

/** A three-slot pattern. `*` matches any symbol. */
public record PayRule(List<String> pattern, long multiplierBasisPoints) {
    public PayRule {
        pattern = List.copyOf(pattern);
        if (pattern.size() != 3) {
            throw new IllegalArgumentException("A pay rule must contain exactly three symbols");
        }
        if (multiplierBasisPoints < 0) {
            throw new IllegalArgumentException("Payout multiplier cannot be negative");
        }
    }

    /**
     * Only the first three result entries are read, so a shorter result throws. For example,
     * [cherry, *, *] matches [cherry, bar, seven] but not [bar, cherry, cherry].
     */
    public boolean matches(List<String> result) {
        for (int i = 0; i < 3; i++) {
            if (!"*".equals(pattern.get(i)) && !pattern.get(i).equals(result.get(i))) {
                return false;
            }
        }
        return true;
    }
}
