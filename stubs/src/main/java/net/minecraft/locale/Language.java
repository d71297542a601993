// Stand-in for Minecraft's Language: the English translations of every assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.slf4j.Logger;

import com.mojang.logging.LogUtils;

public final class Language {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static volatile Language instance;

    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = translations;
    }

    public static Language getInstance() {
        Language loaded = instance;
        if (loaded == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    // Minecraft's default Language reads only the vanilla en_us file, while this
                    // one merges every namespace on the classpath, with a later file overwriting
                    // keys set by an earlier one.
                    instance = new Language(loadAll());
                }
                loaded = instance;
            }
        }
        return loaded;
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return translations.getOrDefault(key, fallback);
    }

    private static Map<String, String> loadAll() {
        Map<String, String> translations = new HashMap<>();
        ClassLoader loader = Language.class.getClassLoader();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                URLConnection connection = root.openConnection();
                if (connection instanceof JarURLConnection jar) {
                    loadFromJar(jar.getJarFile(), translations);
                } else if ("file".equals(root.getProtocol())) {
                    loadFromDirectory(Paths.get(root.toURI()), translations);
                }
            }
        } catch (Exception exception) {
            LOGGER.error("Could not list language files", exception);
        }
        return translations;
    }

    private static void loadFromDirectory(Path assets, Map<String, String> translations) throws IOException {
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path namespace : namespaces.toList()) {
                Path file = namespace.resolve("lang").resolve("en_us.json");
                if (Files.isRegularFile(file)) {
                    try (InputStream input = Files.newInputStream(file)) {
                        load(input, file.toString(), translations);
                    }
                }
            }
        }
    }

    private static void loadFromJar(JarFile jar, Map<String, String> translations) throws IOException {
        for (JarEntry entry : jar.stream().toList()) {
            if (LANG_FILE.matcher(entry.getName()).matches()) {
                try (InputStream input = jar.getInputStream(entry)) {
                    load(input, jar.getName() + "!" + entry.getName(), translations);
                }
            }
        }
    }

    private static void load(InputStream input, String source, Map<String, String> translations) {
        try (Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            JsonObject object = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                // Values are stored as written, while Minecraft's loader also rewrites numeric
                // format specifiers such as %d to %s.
                translations.put(entry.getKey(), entry.getValue().getAsString());
            }
        } catch (Exception exception) {
            LOGGER.error("Could not read language file {}", source, exception);
        }
    }
}
