/*
 * Holds a validated slot configuration. The lists are stored as unmodifiable copies, and
 * construction fails without at least one symbol or a three-symbol jackpot pattern. Every normal
 * outcome must name only known symbols and must not equal the jackpot pattern. The helper methods
 * sum weights and look up symbols by id.
 */
package com.fenlador.casino.game.slots;

import java.util.List;

/** Immutable, validated result model. */
public record SlotDefinition(List<SymbolDefinition> symbols, List<PayRule> payRules,
                             List<String> jackpotPattern, List<NormalOutcomeDefinition> normalOutcomes) {
    /**
     * Builds a definition with no normal outcomes, so normalOutcomeTotalWeight returns 0.
     */
    public SlotDefinition(List<SymbolDefinition> symbols, List<PayRule> payRules, List<String> jackpotPattern) {
        this(symbols, payRules, jackpotPattern, List.of());
    }

    public SlotDefinition {
        symbols = List.copyOf(symbols);
        payRules = List.copyOf(payRules);
        jackpotPattern = List.copyOf(jackpotPattern);
        normalOutcomes = List.copyOf(normalOutcomes);
        if (symbols.isEmpty()) {
            throw new IllegalArgumentException("At least one slot symbol is required");
        }
        if (jackpotPattern.size() != 3) {
            throw new IllegalArgumentException("The jackpot pattern must contain three symbols");
        }
        for (NormalOutcomeDefinition outcome : normalOutcomes) {
            for (String id : outcome.symbols()) {
                if (symbols.stream().noneMatch(symbol -> symbol.id().equals(id))) {
                    throw new IllegalArgumentException("Unknown slot symbol: " + id);
                }
            }
            // List equality depends on order: with a jackpot of [A, A, B], the outcome [A, A, B]
            // is rejected but [B, A, A] is allowed.
            if (outcome.symbols().equals(jackpotPattern)) {
                throw new IllegalArgumentException("A normal outcome cannot use the jackpot pattern");
            }
        }
    }

    /**
     * Sums the weights of the symbols, not of the normal outcomes.
     */
    public long totalWeight() {
        return symbols.stream().mapToLong(SymbolDefinition::weight).sum();
    }

    public long normalOutcomeTotalWeight() {
        return normalOutcomes.stream().mapToLong(NormalOutcomeDefinition::weight).sum();
    }

    /**
     * Returns the first symbol with a matching id, and throws for an unknown id instead of
     * returning null.
     */
    public SymbolDefinition symbol(String id) {
        return symbols.stream().filter(symbol -> symbol.id().equals(id)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown slot symbol: " + id));
    }
}
