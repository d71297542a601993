// Stand-in for FML's ModConfig: one config file of a mod, read from `key = value` TOML lines.
package net.neoforged.fml.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final ModContainer container;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    public String getFileName() {
        return fileName;
    }

    // Stand-in: reads the file (writing one with the defaults and comments first when it is
    // absent) and loads its values into the spec; absent keys keep their defaults.
    public void loadFrom(Path file) throws IOException {
        if (!Files.exists(file)) {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, defaultsText(), StandardCharsets.UTF_8);
        }
        Map<String, String> raw = new LinkedHashMap<>();
        String section = "";
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String text = line.strip();
            if (text.isEmpty() || text.startsWith("#")) continue;
            if (text.startsWith("[") && text.endsWith("]")) {
                String name = text.substring(1, text.length() - 1).strip();
                section = name.isEmpty() ? "" : name + ".";
                continue;
            }
            int eq = text.indexOf('=');
            if (eq <= 0) continue;
            raw.put(section + text.substring(0, eq).strip(), value(text.substring(eq + 1).strip()));
        }
        spec.load(raw);
    }

    /**
     * TOML as NeoForge reads it handles escapes. This stub does not: a quoted value ends at the
     * next double quote, even after a backslash, and an unquoted value is cut at its first #. An
     * array or a multiline string is therefore not parsed, and only its raw text reaches the spec.
     */
    private static String value(String text) {
        if (text.startsWith("\"")) {
            int end = text.indexOf('"', 1);
            return end < 0 ? text.substring(1) : text.substring(1, end);
        }
        int comment = text.indexOf('#');
        return (comment < 0 ? text : text.substring(0, comment)).strip();
    }

    private String defaultsText() {
        StringBuilder out = new StringBuilder();
        String section = "";
        for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
            List<String> path = value.getPath();
            String valueSection = String.join(".", path.subList(0, path.size() - 1));
            if (!valueSection.equals(section)) {
                section = valueSection;
                out.append('\n').append('[').append(section).append("]\n");
            }
            for (String comment : value.getComment()) {
                out.append("# ").append(comment).append('\n');
            }
            Object def = value.getDefault();
            String shown = def instanceof String s ? "\"" + s + "\"" : String.valueOf(def);
            out.append(path.getLast()).append(" = ").append(shown).append('\n');
        }
        return out.toString();
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
