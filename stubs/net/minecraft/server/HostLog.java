// Host stand-in: the console's event log. Sounds, particles, damage, payloads and messages are printed
// here as they happen (the host records them instead of playing or drawing them).
package net.minecraft.server;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class HostLog {
    private static PrintStream out = System.out;
    private static final List<String> RECORDED = new ArrayList<>();
    private static final Map<String, Integer> CLIENT_PARTICLES = new LinkedHashMap<>();

    public static synchronized void line(String category, String text) {
        String line = "[" + category + "] " + text;
        RECORDED.add(line);
        if (out != null) out.println(line);
    }

    /** Client particles are many per tick; they are counted and printed once per console command by id. */
    public static synchronized void clientParticle(String id) { CLIENT_PARTICLES.merge(id, 1, Integer::sum); }

    public static synchronized void flushTick() {
        CLIENT_PARTICLES.forEach((id, n) -> line("client particle", id + " x" + n));
        CLIENT_PARTICLES.clear();
    }

    public static String pos(double x, double y, double z) { return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", x, y, z); }

    /** Every line printed since the last call; tests read the log this way. */
    public static synchronized List<String> drain() {
        List<String> copy = List.copyOf(RECORDED);
        RECORDED.clear();
        return copy;
    }

    public static void setOut(PrintStream stream) { out = stream; }

    private HostLog() {}
}
