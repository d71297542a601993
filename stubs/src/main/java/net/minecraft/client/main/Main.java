// Stands in for the game's launcher: starts the client with its integrated server on a world folder and reads
// the player's console commands from standard input, one a line; time runs on while it waits for input.
// Exit code 0, or 1 when the server could not start.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class Main {
    private static final String END = new String("end of input");

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        GameHost host;
        try {
            host = GameHost.start(GameHost.Options.parse(args));
        } catch (GameHost.StartException e) {
            System.exit(1);
            return;
        } catch (IllegalArgumentException e) {
            System.out.println("[error] " + e.getMessage());
            System.out.println("usage: --world DIR [--datapack DIR]... [--mod magic_coins] [--seed N]");
            System.exit(2);
            return;
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (IOException e) {
                System.out.println("[error] " + e);
            }
            lines.add(END);
        }, "console input");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line = lines.poll(host.millisToNextTick(), TimeUnit.MILLISECONDS);
            if (line == null) {
                host.tickIfDue();
            } else if (line == END || !host.run(line)) {
                break;
            }
        }
        host.stop();
        System.out.flush();
        System.exit(host.failed() ? 1 : 0);
    }
}
