// Stand-in for Minecraft 1.21.1's StateDefinition (host): a block's properties and its first state.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;

    private StateDefinition(O owner, List<Property<?>> properties) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
    }

    /** The state with every property at its first value. */
    @SuppressWarnings("unchecked")
    public S any() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        properties.forEach(property -> values.put(property, property.getPossibleValues().getFirst()));
        return (S) new BlockState((Block) owner, values);
    }

    public Optional<Property<?>> getProperty(String name) {
        return properties.stream().filter(property -> property.getName().equals(name)).findFirst();
    }

    public static final class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... added) {
            // Nothing is checked here; Minecraft rejects a name already added, a malformed name
            // and a property with fewer than two values.
            properties.addAll(List.of(added));
            return this;
        }

        public StateDefinition<O, S> create() {
            return new StateDefinition<>(owner, properties);
        }
    }
}
