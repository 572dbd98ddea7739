// Stand-in for the Minecraft server host (no real server here): a small server implementing the Bukkit API.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/** Starts the stand-in server in the working folder: 20 ticks a second, console lines from stdin. */
public final class Main {
    private Main() {}

    public static void main(String[] args) {
        CraftServer server = CraftServer.start(new File("."));
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
                // stdin closed
            }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            // One line a tick, as typed lines arrive, so that what a line schedules has run before the next.
            String line = lines.poll();
            if (line != null) {
                try {
                    if (!HostConsole.run(server, line)) break;
                } catch (RuntimeException e) {
                    server.getLogger().log(Level.WARNING, "Console line failed: " + line + " (" + e + ")");
                }
            }
            server.tick(1);
            next += TimeUnit.MILLISECONDS.toNanos(50);
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                try { TimeUnit.NANOSECONDS.sleep(sleep); } catch (InterruptedException e) { break; }
            }
        }
        server.shutdown();
        System.exit(0);
    }
}
