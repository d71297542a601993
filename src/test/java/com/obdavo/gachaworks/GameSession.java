package com.obdavo.gachaworks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.GameHost;

/**
 * The stand-in game started on a world folder as ./run starts it, driven by console lines, with
 * everything the player would see captured.
 */
public final class GameSession implements AutoCloseable {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream original = System.out;
    private final GameHost host;
    private int read;

    public GameSession(Path world, String... args) throws IOException {
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        List<String> all = new ArrayList<>(List.of("--world", world.toString(), "--seed", "1"));
        all.addAll(List.of(args));
        try {
            host = GameHost.start(GameHost.Options.parse(all.toArray(String[]::new)));
        } catch (RuntimeException | IOException e) {
            System.setOut(original);
            throw e;
        }
    }

    /** Writes the server config before the world starts. */
    public static Path world(Path dir, String config) throws IOException {
        Files.createDirectories(dir.resolve("serverconfig"));
        Files.writeString(dir.resolve("serverconfig/gachaworks-server.toml"), config);
        return dir;
    }

    /** Runs each line and returns what they printed. */
    public String run(String... lines) {
        for (String line : lines) {
            host.run(line);
        }
        String all = out.toString(StandardCharsets.UTF_8);
        String fresh = all.substring(read);
        read = all.length();
        return fresh;
    }

    public GameHost host() {
        return host;
    }

    @Override
    public void close() {
        host.stop();
        run();
        System.setOut(original);
    }
}
