// Stand-in for Minecraft's NbtIo: saves a compound to a file and reads it back.
// The stand-in's own format: the SNBT text, gzip-compressed for the "compressed" pair.
package net.minecraft.nbt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static void write(CompoundTag tag, Path path) throws IOException {
        Files.writeString(path, tag.toString(), StandardCharsets.UTF_8);
    }

    public static CompoundTag read(Path path) throws IOException {
        return Files.exists(path) ? parse(Files.readString(path, StandardCharsets.UTF_8), path) : null;
    }

    private static CompoundTag parse(String text, Path path) throws IOException {
        try {
            return TagParser.parseTag(text);
        } catch (Exception exception) {
            throw new IOException("Could not read NBT from " + path + ": " + exception.getMessage(), exception);
        }
    }
}
