/*
 * Draws the lightning strike animation for each pulse visual, timed by its age in ticks. A wind-up
 * ring with sparks shows for the first 4 ticks, then a flickering bolt for 4 ticks and an
 * expanding dome and ring for 7, plus a glowing flash above the strike point during the first 6.
 * These glow shapes share one GLOW buffer that is flushed before a second pass hands each visual
 * to LightningFragments and LightningDust, which draw with their own buffers. Visuals 34 ticks old
 * or more are dropped first.
 */
package dev.vellarex.client.lightning;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.vellarex.client.common.ArtifactEffects;
import dev.vellarex.client.souls.SoulEffects;
import dev.vellarex.client.souls.SoulRenderTypes;
import dev.vellarex.lightning.LightningPulse;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

public final class LightningEffects {

    public static void renderFinal(RenderLevelStageEvent event) {
        var mc = Minecraft.getInstance();
        if (mc.level == null) return;
        var pulses = LightningPulse.visuals(mc.level);
        pulses.removeIf(v -> mc.level.getGameTime() - v.start() >= 34);
        var pose = event.getPoseStack();
        var camera = event.getCamera();
        var buffers = ArtifactEffects.buffers();
        var v = buffers.getBuffer(SoulRenderTypes.GLOW);

        for (var visual : pulses) {
            var p = visual.pulse();
            // While the tick rate is frozen, the partial tick is ignored, so the animation holds
            // on the current tick instead of creeping forward.
            double age = mc.level.getGameTime() - visual.start() + (mc.level.tickRateManager().isFrozen() ? 0 : event.getPartialTick().getGameTimeDeltaPartialTick(false));
            if (age < 0 || age >= 34) continue;
            // eye is the camera relative to a point 0.04 above the pulse. Translating by -eye
            // makes the shapes local to that point, and line uses the same eye to face the camera.
            Vec3 origin = new Vec3(p.x(), p.y() + 0.04, p.z()), eye = camera.getPosition().subtract(origin);
            pose.pushPose();
            pose.translate(-eye.x, -eye.y, -eye.z);
            if (age < 4) {
                // Wind-up: a small ring with radial sparks.
                ring(v, pose, 0.68, 0.035, 0.8F);
                for (int i = 0; i < 8; i++) {
                    double a = i * Math.PI / 4;
                    // Eight sparks at 45° spacing, each running from radius 0.5 to 0.85 and
                    // twisted 0.16 radians so they lean around the ring.
                    line(v, pose, polar(0.5, a, 0.01), polar(0.85, a + 0.16, 0.01), eye, 0.025, 0.8F);
                }
            } else {
                double t = age - 4;
                if (t < 4) {
                    // Jagged bolt in three layered widths.
                    int flicker = (int) (t * 2);
                    Vec3 from = new Vec3(0, 0.12, 0);
                    for (int i = 1; i <= 22; i++) {
                        // 22 segments rising 0.85 each reach 18.7 blocks up, with sideways offsets
                        // within 0.22 in x and 0.19 in z.
                        Vec3 to = new Vec3(Math.sin(i * 19.13 + flicker) * 0.22, i * 0.85, Math.cos(i * 9.71 + flicker) * 0.19);
                        // Wide dim, medium, and narrow opaque passes over the same segment give a
                        // glow around a bright core.
                        line(v, pose, from, to, eye, 0.18, 0.12F);
                        line(v, pose, from, to, eye, 0.065, 0.5F);
                        line(v, pose, from, to, eye, 0.027, 1.0F);
                        from = to;
                    }
                }
                if (t < 7) {
                    // Radius grows from half the pulse radius to all of it over the first 3 ticks.
                    // Dome and ring fade linearly to 0 at t = 7, while the ring narrows from 0.2
                    // to 0.025.
                    double r = p.radius() * (0.5 + 0.5 * Math.min(1, t / 3));
                    dome(v, pose, r, (float) (1 - t / 7));
                    ring(v, pose, r, 0.2 * (1 - t / 8), (float) (1 - t / 7));
                }
            }
            pose.popPose();
            if (age < 6) {
                // The flash sits 2.65 above the origin. The popPose after the discs balances this
                // call.
                SoulEffects.billboard(pose, camera, origin.add(0, 2.65, 0));
                // Alpha ramps from 0.4 at age 0 to 1.0 at age 4, then falls linearly to 0 at age
                // 6. Both pieces give 1.0 at age 4, so the flash does not jump.
                float alpha = age < 4 ? (float) (0.4 + age * 0.15) : (float) ((6 - age) / 2);
                // Three nested discs shrink in size and grow whiter and more opaque toward the
                // center.
                SoulEffects.disc(v, pose, 0.95F, alpha * 0.3F, 0.35F, 0.72F, 1F);
                SoulEffects.disc(v, pose, 0.48F, alpha * 0.8F, 0.65F, 0.9F, 1F);
                SoulEffects.disc(v, pose, 0.24F, alpha, 1F, 1F, 1F);
                pose.popPose();
            }
        }
        buffers.endBatch(SoulRenderTypes.GLOW);
        // Uses the same age as the first pass but without its range check; the dust ignores ages
        // outside 4 to 34 itself.
        for (var visual : pulses) {
            double age = mc.level.getGameTime() - visual.start() + (mc.level.tickRateManager().isFrozen() ? 0 : event.getPartialTick().getGameTimeDeltaPartialTick(false));
            LightningFragments.render(pose, camera, visual, age);
            LightningDust.render(pose, camera, visual, age);
        }
    }

    /**
     * Gives the point at radius r and angle a around the vertical axis, at height y.
     */
    private static Vec3 polar(double r, double a, double y) {
        return new Vec3(Math.cos(a) * r, y, Math.sin(a) * r);
    }

    /**
     * 96 segments of π/48 close the full circle, each a quad from r - width to r + width just
     * above the origin plane.
     */
    private static void ring(VertexConsumer v, PoseStack pose, double r, double width, float a) {
        for (int i = 0; i < 96; i++) {
            double a1 = i * Math.PI / 48;
            double a2 = (i + 1) * Math.PI / 48;
            vertex(v, pose, polar(r - width, a1, 0.035), a);
            vertex(v, pose, polar(r - width, a2, 0.035), a);
            vertex(v, pose, polar(r + width, a2, 0.035), a);
            vertex(v, pose, polar(r + width, a1, 0.035), a);
        }
    }

    /**
     * 12 rows of π/24 latitude cover 0 to 90°, forming a hemisphere, and 64 segments per row close
     * the circle. Heights are scaled by 0.8 so the dome is squashed, and it is drawn at 65% of the
     * given alpha.
     */
    private static void dome(VertexConsumer v, PoseStack pose, double r, float a) {
        for (int row = 0; row < 12; row++) for (int i = 0; i < 64; i++) {
            double a1 = i * Math.PI / 32;
            double a2 = (i + 1) * Math.PI / 32;
            double lat1 = row * Math.PI / 24;
            double lat2 = (row + 1) * Math.PI / 24;
            vertex(v, pose, polar(Math.cos(lat1) * r, a1, Math.sin(lat1) * r * 0.8), a * 0.65F);
            vertex(v, pose, polar(Math.cos(lat1) * r, a2, Math.sin(lat1) * r * 0.8), a * 0.65F);
            vertex(v, pose, polar(Math.cos(lat2) * r, a2, Math.sin(lat2) * r * 0.8), a * 0.65F);
            vertex(v, pose, polar(Math.cos(lat2) * r, a1, Math.sin(lat2) * r * 0.8), a * 0.65F);
        }
    }

    // Camera-facing strip between two points.
    private static void line(VertexConsumer v, PoseStack pose, Vec3 from, Vec3 to, Vec3 eye,
                             double width, float a) {
        // The side offset is perpendicular both to the segment and to the direction from its
        // midpoint to the camera, so the strip faces the viewer, with width as its half-width. A
        // segment pointing straight at the camera gives a zero cross product and a collapsed
        // strip.
        Vec3 side = to.subtract(from).cross(eye.subtract(from.add(to).scale(0.5))).normalize().scale(width);
        vertex(v, pose, from.subtract(side), a);
        vertex(v, pose, to.subtract(side), a);
        vertex(v, pose, to.add(side), a);
        vertex(v, pose, from.add(side), a);
    }

    private static void vertex(VertexConsumer v, PoseStack pose, Vec3 p, float a) {
        // Every glow vertex is the same pale blue at full light. Alpha is clamped to 0..1 because
        // callers pass scaled values such as 0.65 × a.
        v.addVertex(pose.last().pose(), (float) p.x, (float) p.y, (float) p.z)
            .setColor(0.68F, 0.91F, 1F, Math.max(0, Math.min(1, a))).setUv(0, 0)
            .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xf000f0)
            .setNormal(pose.last(), 0, 1, 0);
    }

    private LightningEffects() {
    }
}
