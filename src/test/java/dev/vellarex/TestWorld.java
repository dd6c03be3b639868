package dev.vellarex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.Host;
import net.minecraft.server.HostConsole;
import net.minecraft.server.HostLog;
import net.neoforged.fml.loading.HostLoader;

/**
 * Boots the mod through the host's loader once per test JVM (as the console does) and gives each
 * test a fresh level with one player, driven by console commands.
 */
public final class TestWorld {
    public static final Path RUN_DIR;

    static {
        try {
            RUN_DIR = Files.createTempDirectory("dungeons-totems-run");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        HostLog.setOut(null);
        HostLoader.load(RUN_DIR, List.of());
    }

    public final Host host = new Host();
    private final HostConsole console = new HostConsole(host);

    public TestWorld() {
        HostLog.drain();
    }

    /** Runs console commands and returns what the host printed meanwhile. */
    public List<String> run(String... commands) {
        List<String> out = new ArrayList<>();
        for (String command : commands) {
            console.run(command);
            HostLog.flushTick();
            out.addAll(HostLog.drain());
        }
        return out;
    }

    public int souls() {
        return host.player.getPersistentData().getCompound("dungeons_totems:souls").getInt("balance");
    }

    /** Kills zombies (20 max health each) with the player's own hits. */
    public void killZombies(int count) {
        for (int i = 0; i < count; i++) run("summon minecraft:zombie 3 0 0", "attack zombie 20");
    }

    public static boolean printed(List<String> log, String text) {
        return log.stream().anyMatch(line -> line.contains(text));
    }
}
