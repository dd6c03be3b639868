// Host stand-in: the record of one rendered frame. Each drawn batch is summed per space and render type
// (vertices, how many are visible, world-space bounds; hand draws stay in view space); entity, stage,
// hand and GUI notes are kept in order. The console prints the record after the frame.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import it.unimi.dsi.fastutil.floats.FloatArrayList;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.HostLog;
import net.minecraft.world.phys.Vec3;

public final class HostFrame {
    private static final class Draw {
        int vertices, visible;
        final double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE}, max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
    }

    private static final Map<String, Draw> DRAWS = new LinkedHashMap<>();
    private static final List<String[]> NOTES = new ArrayList<>();
    private static Vec3 origin = Vec3.ZERO;
    private static boolean view;

    /** Starts a frame seen from the camera position: world vertices arrive relative to it. */
    public static void begin(Vec3 camera) { DRAWS.clear(); NOTES.clear(); origin = camera; view = false; }

    /** Hands are drawn in view space, so their vertices are kept as they come. */
    public static void viewSpace(boolean inView) { view = inView; }

    public static void note(String category, String text) { NOTES.add(new String[]{category, text}); }

    public static void drawn(RenderType type, FloatArrayList xyz, FloatArrayList alpha) {
        if (alpha.isEmpty()) return;
        String key = (view ? "hand " : "") + type + problems(type);
        Draw d = DRAWS.computeIfAbsent(key, k -> new Draw());
        Vec3 o = view ? Vec3.ZERO : origin;
        for (int i = 0; i < alpha.size(); i++) {
            d.vertices++;
            if (alpha.getFloat(i) > 0) d.visible++;
            double[] p = {xyz.getFloat(i * 3) + o.x, xyz.getFloat(i * 3 + 1) + o.y, xyz.getFloat(i * 3 + 2) + o.z};
            for (int a = 0; a < 3; a++) { d.min[a] = Math.min(d.min[a], p[a]); d.max[a] = Math.max(d.max[a], p[a]); }
        }
    }

    /** A texture of the mod's own that is not on the classpath, or a shader never registered. */
    private static String problems(RenderType type) {
        String out = type.texture().map(HostFrame::missing).orElse("");
        if (type.shaderState().map(s -> s.shader() == null).orElse(false)) out += " [no shader]";
        return out;
    }

    /** " [missing texture]" for a texture of the mod's own that is not on the classpath, else "". */
    public static String missing(ResourceLocation texture) {
        return !texture.getNamespace().equals("minecraft")
                && HostFrame.class.getClassLoader().getResource("assets/" + texture.getNamespace() + "/" + texture.getPath()) == null ? " [missing texture]" : "";
    }

    /** Prints the notes in order, then one line per drawn render type. */
    public static void print() {
        NOTES.forEach(n -> HostLog.line(n[0], n[1]));
        DRAWS.forEach((key, d) -> HostLog.line("draw", String.format(Locale.ROOT, "%s: %d vertices (%d visible), x %.2f..%.2f y %.2f..%.2f z %.2f..%.2f",
                key, d.vertices, d.visible, d.min[0], d.max[0], d.min[1], d.max[1], d.min[2], d.max[2])));
    }

    private HostFrame() {}
}
