// Stand-in for Brigadier's LongArgumentType: a whole number within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class LongArgumentType implements ArgumentType<Long> {
    private final long minimum;

    private LongArgumentType(long minimum) {
        this.minimum = minimum;
    }

    public static LongArgumentType longArg() {
        return longArg(Long.MIN_VALUE);
    }

    /**
     * Only a minimum can be set; Brigadier also has longArg(min, max).
     */
    public static LongArgumentType longArg(long min) {
        return new LongArgumentType(min);
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(String word) throws CommandSyntaxException {
        return parse(word, minimum, Long.MAX_VALUE, "Long");
    }

    /**
     * Parses the whole space-split word, where Brigadier reads from a StringReader.
     */
    static long parse(String word, long min, long max, String kind) throws CommandSyntaxException {
        long value;
        try {
            value = Long.parseLong(word);
        } catch (NumberFormatException exception) {
            throw new CommandSyntaxException("Invalid " + kind.toLowerCase() + " '" + word + "'");
        }
        if (value < min) {
            throw new CommandSyntaxException(kind + " must not be less than " + min + ", found " + value);
        }
        if (value > max) {
            throw new CommandSyntaxException(kind + " must not be more than " + max + ", found " + value);
        }
        return value;
    }
}
