// Stand-in for Brigadier's literal and argument builders, which here are the command tree's nodes too.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

public final class ArgumentBuilder<S> {
    private final String name;
    @Nullable
    private final ArgumentType<?> type;
    private final List<ArgumentBuilder<S>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    @Nullable
    private Command<S> command;

    /** A null type makes a literal node that matches its own name. */
    public ArgumentBuilder(String name, @Nullable ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public ArgumentBuilder<S> then(ArgumentBuilder<S> child) {
        children.add(child);
        return this;
    }

    public ArgumentBuilder<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public ArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    /** Literals are tried before arguments; a node whose requirement fails is invisible. */
    public int run(String[] words, int index, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        if (index == words.length) {
            if (command == null) {
                throw new CommandSyntaxException("Unknown or incomplete command");
            }
            return command.run(new CommandContext<>(source, arguments));
        }
        for (ArgumentBuilder<S> child : children) {
            if (child.type == null && child.name.equals(words[index]) && child.requirement.test(source)) {
                return child.run(words, index + 1, source, arguments);
            }
        }
        // Only the first argument child whose requirement passes is tried, and its parse error
        // ends the run; Brigadier tries every argument child and keeps the best parse.
        for (ArgumentBuilder<S> child : children) {
            if (child.type != null && child.requirement.test(source)) {
                arguments.put(child.name, child.type.parse(words[index]));
                return child.run(words, index + 1, source, arguments);
            }
        }
        throw new CommandSyntaxException("Unknown or incomplete command");
    }
}
