/*
 * Draws each active wind horn pulse as a flat square band that expands over the ground around the
 * pulse and then fades. renderFinal runs once per frame and drops visuals that started more than
 * 32 game ticks ago. On a visual's first use it samples the terrain into tiles and caches them in
 * MESHES, so later frames only clip the current band against those tiles. All quads go into the
 * WAVE buffer, which is flushed once every pulse has been drawn.
 */
package dev.vellarex.client.horn;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.vellarex.client.common.ArtifactEffects;
import dev.vellarex.horn.WindHornPulse;
import dev.vellarex.horn.WindHornWaveRules;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

public final class WindHornEffects {
    private record Tile(double x0, double z0, double x1, double z1, double y) {}

    // Ground tiles sampled once per visual, reused on every frame.
    private static final Map<WindHornPulse.Visual, List<Tile>> MESHES = new WeakHashMap<>();

    public static void renderFinal(RenderLevelStageEvent event) {
        var mc = Minecraft.getInstance();
        if (mc.level == null) { MESHES.clear(); return; }
        var pulses = WindHornPulse.visuals(mc.level);
        pulses.removeIf(v -> mc.level.getGameTime() - v.start() > 32);
        var pose = event.getPoseStack();
        var camera = event.getCamera().getPosition();
        var buffers = ArtifactEffects.buffers();
        var v = buffers.getBuffer(WindHornRenderTypes.WAVE);
        // The outer push and pop keep the per-pulse translations from leaking into later rendering
        // in this stage.
        pose.pushPose();
        for (var visual : pulses) {
            var p = visual.pulse();
            // Adding the partial tick interpolates between game ticks so the band grows smoothly.
            // A negative age means the visual starts on a later tick, and it is skipped.
            double age = mc.level.getGameTime() - visual.start() + event.getPartialTick().getGameTimeDeltaPartialTick(false);
            if (age < 0) continue;
            pose.pushPose();
            // Translating by pulse minus camera makes every vertex coordinate below
            // pulse-relative, so tile and band x and z are offsets from the pulse center.
            pose.translate(p.x() - camera.x, p.y() - camera.y, p.z() - camera.z);
            double edge = WindHornWaveRules.edge(age, p.radius());
            // Band thickness is 30% of the radius, capped at 1.15 blocks: radius 3 gives 0.9 and
            // radius 10 gives 1.15. inner is clamped at 0 while the edge is still near the center.
            double inner = Math.max(0, edge - Math.min(1.15, p.radius() * 0.3));
            // fade stays 1 until EXPANSION_TICKS, then drops linearly to 0 over FADE_TICKS more
            // ticks.
            float fade = (float) Math.max(0, 1 - Math.max(0, age - WindHornWaveRules.EXPANSION_TICKS) / WindHornWaveRules.FADE_TICKS);
            var tiles = MESHES.computeIfAbsent(visual, ignored -> sample(mc, p));
            for (var tile : tiles) {
                // Square band between inner and edge, drawn as four strips.
                rectangle(v, pose, p, tile, -edge, -edge, edge, -inner, inner, edge, fade);
                // The top and bottom strips span the full width, while the side strips only cover
                // -inner to inner in z, so the four pieces meet without overlapping.
                rectangle(v, pose, p, tile, -edge, inner, edge, edge, inner, edge, fade);
                rectangle(v, pose, p, tile, -edge, -inner, -inner, inner, inner, edge, fade);
                rectangle(v, pose, p, tile, inner, -inner, edge, inner, inner, edge, fade);
            }
            pose.popPose();
        }
        pose.popPose();
        // Ending this batch draws the WAVE quads now, within this render stage.
        buffers.endBatch(WindHornRenderTypes.WAVE);
    }

    /**
     * Divides the square from -radius to radius on each axis into cells of max(0.5, radius/32)
     * blocks. Radius 8 gives 0.5-block cells (32 by 32), and radius 48 gives 1.5-block cells; the
     * last row and column are clipped to the radius. Each cell takes the height found at its
     * center.
     */
    private static List<Tile> sample(Minecraft mc, WindHornPulse p) {
        var tiles = new ArrayList<Tile>();
        double step = Math.max(0.5, p.radius() / 32);
        for (double x = -p.radius(); x < p.radius(); x += step) for (double z = -p.radius(); z < p.radius(); z += step) {
            double x1 = Math.min(p.radius(), x + step), z1 = Math.min(p.radius(), z + step);
            double wx = p.x() + (x + x1) * 0.5, wz = p.z() + (z + z1) * 0.5;
            if (!mc.level.hasChunkAt(BlockPos.containing(wx, p.y(), wz))) continue;
            // Probe downward around the pulse height to find the ground surface.
            var hit = mc.level.clip(new ClipContext(
                new Vec3(wx, p.y() + 2, wz), new Vec3(wx, p.y() - 2.01, wz),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));
            // The probe hits block collision shapes and passes through fluids, so cells with no
            // surface within about two blocks of the pulse height are left out, as are cells in
            // unloaded chunks. The hit is raised by 0.025 so the quad sits just above the block
            // face.
            if (hit.getType() != HitResult.Type.MISS) tiles.add(new Tile(x, z, x1, z1, hit.getLocation().y + 0.025));
        }
        return tiles;
    }

    /**
     * Clips one strip of the band to a tile's cell and emits it as a single quad at the tile's
     * height. Nothing is emitted when the clipped area is empty or the band has no thickness.
     */
    private static void rectangle(VertexConsumer v, com.mojang.blaze3d.vertex.PoseStack pose,
                                  WindHornPulse p, Tile tile, double x0, double z0, double x1, double z1,
                                  double inner, double edge, float fade) {
        x0 = Math.max(x0, tile.x0); z0 = Math.max(z0, tile.z0);
        x1 = Math.min(x1, tile.x1); z1 = Math.min(z1, tile.z1);
        if (x0 >= x1 || z0 >= z1 || edge <= inner) return;
        vertex(v, pose, p, x0, tile.y, z0, inner, edge, fade);
        vertex(v, pose, p, x0, tile.y, z1, inner, edge, fade);
        vertex(v, pose, p, x1, tile.y, z1, inner, edge, fade);
        vertex(v, pose, p, x1, tile.y, z0, inner, edge, fade);
    }

    private static void vertex(VertexConsumer v, com.mojang.blaze3d.vertex.PoseStack pose, WindHornPulse p,
                               double x, double y, double z, double inner, double edge, float fade) {
        // Alpha follows the square distance max(|x|, |z|) from the center: 0 at inner and 1 at
        // edge, so each strip brightens outward. With inner 2 and edge 3, a vertex at x 2.5 gets
        // 0.5; each clipped corner gets its own value.
        float alpha = (float) Math.max(0, Math.min(1, (Math.max(Math.abs(x), Math.abs(z)) - inner) / (edge - inner)));
        // y is made relative to the pulse height because the pose was translated by the pulse
        // position. 0xf000f0 is full block and sky light, so the band is not darkened by
        // surrounding light.
        v.addVertex(pose.last().pose(), (float) x, (float) (y - p.y()), (float) z)
            .setColor(1, 1, 1, alpha * fade).setUv(0, 0).setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(0xf000f0).setNormal(pose.last(), 0, 1, 0);
    }

    private WindHornEffects() {}
}
