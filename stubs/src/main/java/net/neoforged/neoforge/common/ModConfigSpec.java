// Stand-in for NeoForge's ModConfigSpec: typed config values with defaults, filled in when the
// loader reads the config file.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);

    private final List<ConfigValue<?>> values;
    private volatile boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        for (ConfigValue<?> value : values) {
            value.spec = this;
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    // Stand-in: the values in definition order.
    public List<ConfigValue<?>> getValues() {
        return values;
    }

    // Stand-in: sets every value from a parsed `key = value` map (keys are dotted paths); absent or
    // invalid entries get the default. Marks the spec loaded.
    public void load(Map<String, String> raw) {
        for (ConfigValue<?> value : values) {
            value.load(raw.get(String.join(".", value.getPath())));
        }
        loaded = true;
    }

    // Stand-in: marks the spec unloaded again (the server stopped).
    public void unload() {
        loaded = false;
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private List<String> comment = List.of();

        public Builder comment(String... lines) {
            comment = List.of(lines);
            return this;
        }

        public Builder push(String path) {
            section.addAll(List.of(path.split("\\.")));
            return this;
        }

        public Builder pop() {
            if (section.isEmpty()) throw new IllegalStateException("pop() without push()");
            section.removeLast();
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), comment, defaultValue));
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String path, T defaultValue) {
            // NeoForge's define accepts a default of any type. This stub supports only Boolean,
            // Integer, Long, Double and String defaults, and throws IllegalArgumentException for
            // any other. Numbers are read with Java's own parsers, so TOML forms such as 1_000 or
            // 0x10 fail here and fall back to the default.
            Function<String, Object> parser = switch (defaultValue) {
                case Boolean b -> ModConfigSpec::parseBoolean;
                case Integer i -> text -> Integer.valueOf(text);
                case Long l -> text -> Long.valueOf(text);
                case Double d -> text -> Double.valueOf(text);
                case String s -> text -> text;
                default -> throw new IllegalArgumentException("Unsupported config value type: " + defaultValue.getClass());
            };
            return add(new ConfigValue<>(path(path), comment, defaultValue, text -> (T) parser.apply(text)));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private List<String> path(String path) {
            List<String> full = new ArrayList<>(section);
            full.addAll(List.of(path.split("\\.")));
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            for (ConfigValue<?> existing : values) {
                if (existing.getPath().equals(value.getPath())) {
                    throw new IllegalArgumentException("Config value defined twice: " + String.join(".", value.getPath()));
                }
            }
            values.add(value);
            comment = List.of();
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final List<String> comment;
        private final T defaultValue;
        private final Function<String, T> parser;
        private ModConfigSpec spec;
        private volatile T value;

        ConfigValue(List<String> path, List<String> comment, T defaultValue, Function<String, T> parser) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.parser = parser;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        // Stand-in: the comment lines given to the builder.
        public List<String> getComment() {
            return comment;
        }

        private void load(String text) {
            if (text == null) {
                value = defaultValue;
                return;
            }
            T parsed;
            try {
                parsed = parser.apply(text);
            } catch (RuntimeException e) {
                parsed = null;
            }
            // When a value is invalid, this stub only puts the default in memory and logs a
            // warning, and the file is left as it was. NeoForge corrects the config and writes the
            // fixed file back.
            if (parsed == null) {
                LOGGER.warn("Invalid config value {} = {}, using the default {}", String.join(".", path), text, defaultValue);
                parsed = defaultValue;
            }
            value = parsed;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, List<String> comment, boolean defaultValue) {
            super(path, comment, defaultValue, ModConfigSpec::parseBoolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, List<String> comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue, text -> {
                int parsed = Integer.parseInt(text);
                return parsed < min || parsed > max ? null : parsed;
            });
        }
    }

    private static Boolean parseBoolean(String text) {
        return switch (text) {
            case "true" -> Boolean.TRUE;
            case "false" -> Boolean.FALSE;
            default -> null;
        };
    }
}
