// Stand-in for Brigadier's CommandDispatcher: a tree of literal and argument nodes run on space-split input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;

public final class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Space-split; Brigadier reads quoted strings too.
        return root.run(input.trim().split(" +"), 0, source, new HashMap<>());
    }
}
