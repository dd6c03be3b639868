// Stand-in for NeoForge's ModConfigSpec (host stand-in, not the loader's code): typed values with defaults, read from a night-config TOML file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
    }

    public boolean isLoaded() { return loaded; }

    public int size() { return values.size(); }

    /**
     * Takes every value from the parsed file; a missing, mistyped or out-of-range value gets its
     * default (reported to onFix). Returns the file's corrected contents, in definition order,
     * with comments.
     */
    public CommentedConfig load(UnmodifiableConfig file, Consumer<String> onFix) {
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            Object raw = file.get(value.path);
            Object checked = raw == null ? null : value.check.apply(raw);
            if (checked == null) {
                checked = value.defaultValue;
                if (raw != null) onFix.accept(String.join(".", value.path) + " = " + raw + " is invalid, reset to " + checked);
            } else if (!checked.equals(raw) && !(raw instanceof Number && checked instanceof Number)) {
                onFix.accept(String.join(".", value.path) + " = " + raw + " corrected to " + checked);
            }
            out.set(value.path, checked);
            value.loaded = checked;
        }
        for (ConfigValue<?> value : values) out.setComment(value.path, value.comment);
        sectionComments.forEach(out::setComment);
        loaded = true;
        return out;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String comment) { this.comment = comment; return this; }

        public Builder push(String name) {
            path.add(name);
            if (comment != null) sectionComments.put(List.copyOf(path), " " + comment.replace("\n", "\n "));
            comment = null;
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) throw new IllegalStateException("pop() without a matching push()");
            path.removeLast();
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue), null);
        }

        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> validator) {
            return add(name, new ConfigValue<>(defaultValue, raw ->
                    defaultValue.getClass().isInstance(raw) && validator.test(raw) ? raw : null), null);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue, min, max), min + " ~ " + max);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, new DoubleValue(defaultValue, min, max), min + " ~ " + max);
        }

        /** Elements failing the validator are dropped from the loaded list; a non-list value resets to the default. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(name, new ConfigValue<>(List.copyOf(defaultValue), raw ->
                    raw instanceof List<?> list ? List.copyOf(list.stream().filter(e -> e != null && elementValidator.test(e)).toList()) : null), null);
        }

        private <V extends ConfigValue<?>> V add(String name, V value, String range) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            for (ConfigValue<?> other : values)
                if (other.path.equals(full)) throw new IllegalArgumentException("Config value defined twice: " + String.join(".", full));
            value.path = List.copyOf(full);
            String text = comment == null ? "" : comment;
            if (range != null) text = text.isEmpty() ? "Range: " + range : text + "\nRange: " + range;
            value.comment = text.isEmpty() ? null : " " + text.replace("\n", "\n ");
            comment = null;
            values.add(value);
            return value;
        }

        public ModConfigSpec build() { return new ModConfigSpec(values, sectionComments); }
    }

    public static class ConfigValue<T> {
        private final T defaultValue;
        private final Function<Object, Object> check;
        List<String> path;
        String comment;
        /**
         * Stays null until load runs, so get() falls back to the default, whereas NeoForge's get()
         * throws if the config is not yet loaded.
         */
        private Object loaded;

        ConfigValue(T defaultValue, Function<Object, Object> check) {
            this.defaultValue = defaultValue;
            this.check = check;
        }

        /** The loaded value, or the default before the config is loaded. */
        @SuppressWarnings("unchecked")
        public T get() { return loaded != null ? (T) loaded : defaultValue; }

        public T getDefault() { return defaultValue; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) { super(defaultValue, raw -> raw instanceof Boolean ? raw : null); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, raw -> (raw instanceof Integer || raw instanceof Long)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max ? ((Number) raw).intValue() : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null);
        }
    }
}
