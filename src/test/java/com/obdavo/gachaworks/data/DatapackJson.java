/*
 * Loads JSON from plain strings, classpath resources and example files, and decodes it with Mojang
 * codecs over JsonOps. The decode overloads return the DataResult, so a test can read either the
 * value or the codec's error message. bundled throws on any decode failure instead.
 */
package com.obdavo.gachaworks.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;

/** Reads the bundled datapack JSON from the classpath and decodes it as the game does. */
public final class DatapackJson {
    private DatapackJson() {
    }

    public static <T> DataResult<T> decode(Codec<T> codec, String json) {
        return codec.parse(JsonOps.INSTANCE, JsonParser.parseString(json));
    }

    public static <T> T bundled(Codec<T> codec, String registry, String name) {
        // The path is the datapack layout for namespace gachaworks with the mod's gachaworks
        // registry folder. For a missing resource, getResourceAsStream returns null, which
        // InputStreamReader rejects with a NullPointerException.
        String path = "/data/gachaworks/gachaworks/" + registry + "/" + name + ".json";
        try (Reader reader = new InputStreamReader(DatapackJson.class.getResourceAsStream(path), StandardCharsets.UTF_8)) {
            // getOrThrow turns a decode error into an exception, so a broken bundled file fails
            // the calling test at once.
            return codec.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader)).getOrThrow();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The path is relative to the process's working directory. The result is a mutable JsonObject
     * that tests edit before decoding.
     */
    public static JsonObject example(String registry, String name) throws IOException {
        return JsonParser.parseString(Files.readString(
                Path.of("examples/cursed-datapack/data/example/gachaworks", registry, name + ".json"))).getAsJsonObject();
    }

    public static <T> DataResult<T> decode(Codec<T> codec, JsonElement json) {
        return codec.parse(JsonOps.INSTANCE, json);
    }

    public static ResourceLocation id(String path) {
        // Every id built here is in the gachaworks namespace.
        return ResourceLocation.fromNamespaceAndPath("gachaworks", path);
    }
}
