// Stand-in for NeoForge 21.1's ModConfigSpec: the spec a mod builds, and values loaded from its
// file; a missing or invalid value (a list with an invalid element included) takes its default.
package net.neoforged.neoforge.common;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        this.values.forEach(value -> value.spec = this);
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /** Reads every value through raw, which gives null for a key the file lacks. */
    public void load(Function<List<String>, Object> raw) {
        values.forEach(value -> value.load(raw.apply(value.path)));
        loaded = true;
    }

    public static final class Builder {
        private final Deque<String> section = new ArrayDeque<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String name) {
            section.addLast(name);
            return this;
        }

        public Builder pop() {
            section.removeLast();
            return this;
        }

        /** Comments go into the file NeoForge writes; the stand-in writes none. */
        public Builder comment(String... lines) {
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return path;
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(path(name), defaultValue, raw -> validator.test(raw) ? (T) raw : null));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max));
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(new LongValue(path(name), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            // An empty list from the file is accepted here, whereas NeoForge's defineList treats
            // an empty list as invalid and falls back to the default.
            return defineListAllowEmpty(name, defaultValue, null, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Supplier<T> newElement,
                Predicate<Object> elementValidator) {
            return defineListAllowEmpty(name, defaultValue, newElement, elementValidator);
        }

        /** The new-element supplier serves the config screen's add button, which the stand-in lacks. */
        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue, Supplier<T> newElement,
                Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path(name), defaultValue,
                    raw -> raw instanceof List<?> list && list.stream().allMatch(elementValidator) ? (List<? extends T>) List.copyOf(list) : null));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Function<Object, T> reader;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(List<String> path, T defaultValue, Function<Object, T> reader) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.reader = reader;
        }

        public List<String> getPath() {
            return path;
        }

        void load(Object raw) {
            T read = raw == null ? null : reader.apply(raw);
            value = read == null ? defaultValue : read;
        }

        @Override
        public T get() {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return value;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof Boolean bool ? bool : null);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, raw -> (raw instanceof Integer || raw instanceof Long)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max ? ((Number) raw).intValue() : null);
        }
    }

    public static final class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, long defaultValue, long min, long max) {
            super(path, defaultValue, raw -> (raw instanceof Integer || raw instanceof Long)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max ? ((Number) raw).longValue() : null);
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue, raw -> raw instanceof Number number
                    && number.doubleValue() >= min && number.doubleValue() <= max ? number.doubleValue() : null);
        }
    }
}
