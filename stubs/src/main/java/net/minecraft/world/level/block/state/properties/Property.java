// Stand-in for Minecraft 1.21.1's block state Property (host): a name and its possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    public Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String getName() {
        return name;
    }

    public List<T> getPossibleValues() {
        return values;
    }

    public String getName(T value) {
        // Enum values are named by their lowercase constant name; Minecraft's enum properties use
        // each value's serialized name.
        return value instanceof Enum<?> constant ? constant.name().toLowerCase(Locale.ROOT) : value.toString();
    }

    public Optional<T> getValue(String text) {
        return values.stream().filter(value -> getName(value).equals(text)).findFirst();
    }
}
