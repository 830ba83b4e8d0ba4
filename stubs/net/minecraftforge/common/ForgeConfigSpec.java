package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileConfig;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

/** Stand-in for Forge's ForgeConfigSpec: declared values with defaults, read from a night-config config once set. */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final List<String[]> sectionComments;
    private CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, List<String[]> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    public boolean isLoaded() { return config != null; }

    /** Takes the loaded config: missing or invalid entries are reset to their defaults, comments written. */
    public void setConfig(CommentedConfig config) {
        // With a null config this stub fails in correct whenever the spec declares any value or
        // section comment, while Forge's setConfig accepts null.
        correct(config);
        this.config = config;
        // This stub saves on every setConfig call, while Forge corrects and saves only when the
        // loaded config fails its check.
        save();
    }

    /**
     * Invalid or missing entries are reset to their defaults here, but entries the spec does not
     * declare are left in place, unlike Forge's correct, which removes them.
     */
    public int correct(CommentedConfig config) {
        int fixed = 0;
        for (String[] section : sectionComments) config.setComment(Arrays.asList(section).subList(1, section.length), section[0]);
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.path);
            if (!value.valid(raw)) {
                config.set(value.path, value.defaultValue);
                fixed++;
            }
            if (value.comment != null) config.setComment(value.path, value.comment);
        }
        return fixed;
    }

    public void save() {
        if (config instanceof FileConfig file) file.save();
    }

    public static class Builder {
        private final Deque<String> path = new ArrayDeque<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String[]> sectionComments = new ArrayList<>();
        private String comment;
        private ForgeConfigSpec spec;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            path.addLast(name);
            if (comment != null) {
                List<String> entry = new ArrayList<>();
                entry.add(comment);
                entry.addAll(path);
                sectionComments.add(entry.toArray(new String[0]));
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            path.removeLast();
            return this;
        }

        private <T, V extends ConfigValue<T>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        private List<String> pathOf(String name) {
            List<String> full = new ArrayList<>(path);
            full.addAll(Arrays.asList(name.split("\\.")));
            return full;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return define(name, defaultValue, o -> o != null && defaultValue.getClass().isInstance(o));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(this, pathOf(name), defaultValue, comment, validator));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(this, pathOf(name), defaultValue, comment));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(this, pathOf(name), defaultValue, withRange(min, max), o -> o instanceof Number n && n.doubleValue() == n.longValue() && n.longValue() >= min && n.longValue() <= max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(this, pathOf(name), defaultValue, withRange(min, max), o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max));
        }

        private String withRange(Object min, Object max) {
            String range = "Range: " + min + " ~ " + max;
            return comment == null ? range : comment + "\n" + range;
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(this, pathOf(name), defaultValue, comment,
                    o -> o instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        public ForgeConfigSpec build() {
            spec = new ForgeConfigSpec(List.copyOf(values), List.copyOf(sectionComments));
            return spec;
        }
    }

    public static class ConfigValue<T> {
        private final Builder builder;
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Predicate<Object> validator;

        ConfigValue(Builder builder, List<String> path, T defaultValue, String comment, Predicate<Object> validator) {
            this.builder = builder;
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.validator = validator;
        }

        boolean valid(Object raw) { return raw != null && validator.test(raw); }

        private CommentedConfig config() {
            return builder.spec == null ? null : builder.spec.config;
        }

        public List<String> getPath() { return path; }

        public T getDefault() { return defaultValue; }

        /** The loaded value, or the default before the config is loaded. */
        @SuppressWarnings("unchecked")
        public T get() {
            // Unlike Forge, which caches the value it reads until the config reloads, this stub
            // reads and validates the config on every call and returns the default for a missing
            // or invalid entry.
            CommentedConfig config = config();
            if (config == null) return defaultValue;
            Object raw = config.get(path);
            return valid(raw) ? convert(raw) : defaultValue;
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) { return (T) raw; }

        public void set(T value) {
            CommentedConfig config = config();
            if (config == null) throw new IllegalStateException("Cannot set config value before spec is built and loaded");
            config.set(path, value);
        }

        public void save() {
            if (builder.spec != null) builder.spec.save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder builder, List<String> path, boolean defaultValue, String comment) {
            super(builder, path, defaultValue, comment, o -> o instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder builder, List<String> path, int defaultValue, String comment, Predicate<Object> validator) {
            super(builder, path, defaultValue, comment, validator);
        }

        @Override
        Integer convert(Object raw) { return ((Number) raw).intValue(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder builder, List<String> path, double defaultValue, String comment, Predicate<Object> validator) {
            super(builder, path, defaultValue, comment, validator);
        }

        @Override
        Double convert(Object raw) { return ((Number) raw).doubleValue(); }
    }
}
