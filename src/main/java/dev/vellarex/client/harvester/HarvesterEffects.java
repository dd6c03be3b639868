/*
 * Draws the client-side visuals of a harvester pulse over a 43-tick timeline: a fading
 * superellipsoid dome with haze shells and sparks, then a ring that expands outward over the
 * terrain, then a few glowing faces that fly up and out with ribbon trails. renderFinal runs per
 * frame, drops visuals older than END, and lazily builds a State per visual holding seeded flight
 * start points and a table of ground heights under the ring's path. Most geometry is built
 * relative to the pulse centre after translating the pose by centre minus camera; flight paths are
 * in world coordinates instead. Each render type's batch is ended before the next type is drawn.
 */
package dev.vellarex.client.harvester;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.vellarex.client.common.ArtifactEffects;
import dev.vellarex.client.souls.SoulEffects;
import dev.vellarex.client.souls.SoulRenderTypes;
import dev.vellarex.common.TotemSounds;
import dev.vellarex.harvester.HarvesterPulse;

import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

public final class HarvesterEffects {
    /**
     * Angular resolution shared by the ground table, the ring, the dome and the number of
     * start-point sampling attempts.
     */
    private static final int SEGMENTS = 128;
    /**
     * Lifetime in ticks; visuals whose age reaches this are pruned and skipped, and flights fade
     * over the last 9 ticks before it.
     */
    private static final int END = 43;
    /**
     * Per-visual cache built on first draw; weak keys let an entry be collected once nothing else
     * holds its visual, and the map is cleared when there is no level.
     */
    private static final Map<HarvesterPulse.Visual, State> STATES = new WeakHashMap<>();

    private static final class State {
        /**
         * Ground heights relative to the pulse centre, indexed by ring row 0..32 and segment; NaN
         * marks an unloaded chunk or a column with no collider within the ray.
         */
        final double[][] ground = new double[33][SEGMENTS];
        /**
         * Flight start offsets from the centre in the XZ plane, one per flight; renderFinal draws
         * at most four flights, matching this length.
         */
        final Vec3[] starts = new Vec3[4];
        boolean sounded;

        State(Minecraft mc, HarvesterPulse p) {
            // Seeding from start time and position gives the same start points whenever the state
            // is rebuilt for the same pulse.
            var random = new Random(p.startTime() ^ Double.doubleToLongBits(p.x())
                    ^ Long.rotateLeft(Double.doubleToLongBits(p.z()), 23));
            // Best-candidate sampling keeps the flight starts spread apart.
            for (int i = 0; i < starts.length; i++) {
                double best = -1;
                for (int attempt = 0; attempt < SEGMENTS; attempt++) {
                    double a = random.nextDouble() * Math.PI * 2;
                    // The square root makes samples uniform over the disc's area instead of
                    // crowding the centre.
                    double d = Math.sqrt(random.nextDouble()) * p.radius();
                    var v = new Vec3(Math.cos(a) * d, 0, Math.sin(a) * d);
                    // Score is the squared distance to the nearest start already placed; for the
                    // first start it stays infinite, so the first sample is taken and the loop
                    // breaks at once.
                    double score = Double.POSITIVE_INFINITY;
                    for (int j = 0; j < i; j++)
                        score = Math.min(score, v.distanceToSqr(starts[j]));
                    if (score > best) {
                        best = score;
                        starts[i] = v;
                    }
                    // 0.4225 is 0.65 squared: a candidate at least 0.65 radius from every placed
                    // start ends the search early; otherwise the best of SEGMENTS samples is kept.
                    if (score >= p.radius() * p.radius() * 0.4225)
                        break;
                }
            }
            // Row r samples the circle the ring occupies at progress r/32, using the same 0.18 to
            // 1.5 radius mapping as ring, so height can look rows up directly.
            for (int r = 0; r <= 32; r++)
                for (int i = 0; i < SEGMENTS; i++) {
                    double a = i * Math.PI * 2 / SEGMENTS;
                    double d = p.radius() * (0.18 + 1.32 * r / 32);
                    double x = p.x() + Math.cos(a) * d, z = p.z() + Math.sin(a) * d;
                    ground[r][i] = Double.NaN;
                    // Unloaded columns stay NaN, and ring then drops any segment touching them.
                    if (!mc.level.hasChunkAt(BlockPos.containing(x, p.y(), z)))
                        continue;
                    // Casts straight down from 2 blocks above the centre height to just over 2
                    // below, hitting block collision shapes and ignoring fluids.
                    var hit = mc.level.clip(new ClipContext(
                            new Vec3(x, p.y() + 2, z), new Vec3(x, p.y() - 2.01, z),
                            ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, mc.player));
                    if (hit.getType() != HitResult.Type.MISS)
                        ground[r][i] = hit.getLocation().y - p.y() + 0.045;
                }
        }

        /**
         * Interpolates linearly between the two ground rows around progress; for progress 0.5, row
         * is 16.0, so it returns ground[16] exactly. Capping the index at 31 makes progress 1 use
         * rows 31 and 32 with weight 1 instead of reading past the table. Returns NaN if either
         * row is missing.
         */
        double height(double progress, int segment) {
            double row = progress * 32;
            int i = Math.min(31, (int) row);
            double a = ground[i][segment], b = ground[i + 1][segment];
            return Double.isFinite(a) && Double.isFinite(b) ? a + (b - a) * (row - i) : Double.NaN;
        }
    }

    public static void renderFinal(RenderLevelStageEvent event) {
        var mc = Minecraft.getInstance();
        if (mc.level == null) {
            STATES.clear();
            return;
        }
        var visuals = HarvesterPulse.visuals(mc.level);
        // Prunes expired visuals from the returned collection before drawing.
        visuals.removeIf(v -> mc.level.getGameTime() - v.start() >= END);
        var pose = event.getPoseStack();
        var camera = event.getCamera();
        var buffers = ArtifactEffects.buffers();
        for (var visual : visuals) {
            var p = visual.pulse();
            // Age in ticks including the partial tick, so the animation moves smoothly between
            // ticks.
            double age = mc.level.getGameTime() - visual.start()
                    + event.getPartialTick().getGameTimeDeltaPartialTick(false);
            // Skips a start that lies in the future and an age pushed past END by the fractional
            // tick.
            if (age < 0 || age >= END)
                continue;
            var state = STATES.computeIfAbsent(visual, ignored -> new State(mc, p));
            // The sound marks the switch from dome to flights at age 13; the flag keeps later
            // frames from replaying it.
            if (age >= 13 && !state.sounded) {
                state.sounded = true;
                mc.level.playLocalSound(p.x(), p.y(), p.z(), TotemSounds.HARVESTER_SCATTER.get(),
                        SoundSource.PLAYERS, 0.7F, 1F, false);
            }
            var worldCenter = new Vec3(p.x(), p.y(), p.z());
            // Camera position in pulse-centred coordinates; the translate below maps those
            // coordinates into camera-relative space, and dome and sparks use this vector to
            // orient geometry toward the viewer.
            var relative = camera.getPosition().subtract(worldCenter);

            pose.pushPose();
            pose.translate(-relative.x, -relative.y, -relative.z);
            if (age < 13) {
                dome(buffers.getBuffer(HarvesterRenderTypes.DOME), pose, p.radius(), age, relative);
                // The dome batch is flushed at once so it is complete before glow geometry is
                // added.
                buffers.endBatch(HarvesterRenderTypes.DOME);
            }
            var glow = buffers.getBuffer(SoulRenderTypes.GLOW);
            if (age < 12)
                sparks(glow, pose, p.radius(), age, relative);
            if (age >= 3 && age < 29)
                ring(glow, pose, p, state, age);
            pose.popPose();

            // Before age 13 there are no flights, so the glow batch is flushed and the next visual
            // is handled.
            if (age < 13) {
                buffers.endBatch(SoulRenderTypes.GLOW);
                continue;
            }
            int setting = mc.options.particles().get().getId();
            // Particle option id 2 gives 2 flights, id 1 gives 3, any other 4; count must not
            // exceed the four starts.
            int count = setting == 2 ? 2 : setting == 1 ? 3 : 4;
            // Stays at 1 until age 34, then eases to zero at END.
            float visibility = (float) smooth((END - age) / 9);
            for (int i = 0; i < count; i++) {
                // Index modulo 3 delays each flight by 0.45 ticks per step over a 29-tick path;
                // for flight 1 at age 20, t is (7 - 0.45) / 29, about 0.23.
                double t = clamp((age - 13 - i % 3 * 0.45) / 29);
                // Each flight fades in over the first twelfth of its path.
                float alpha = visibility * (float) smooth(t * 12);
                trail(glow, pose, camera, p, state, i, t, alpha);
                SoulEffects.billboard(pose, camera, flight(p, state, i, t));
                SoulEffects.disc(glow, pose, 0.4F, alpha * 0.12F, 0.65F, 0.88F, 1F);
                pose.popPose();
            }
            buffers.endBatch(SoulRenderTypes.GLOW);
            // Faces use their own render type after the glow batch ends; t and alpha are
            // recomputed the same way so each face matches its trail head.
            var face = buffers.getBuffer(HarvesterRenderTypes.FACE);
            for (int i = 0; i < count; i++) {
                double t = clamp((age - 13 - i % 3 * 0.45) / 29);
                float alpha = visibility * (float) smooth(t * 12);
                SoulEffects.billboard(pose, camera, flight(p, state, i, t));
                // Corners of a 0.84-wide square in billboard space, with texture coordinates
                // covering 0..1.
                face(face, pose, -0.42F, -0.42F, 0, 1, alpha);
                face(face, pose, 0.42F, -0.42F, 1, 1, alpha);
                face(face, pose, 0.42F, 0.42F, 1, 0, alpha);
                face(face, pose, -0.42F, 0.42F, 0, 0, alpha);
                pose.popPose();
            }
            buffers.endBatch(HarvesterRenderTypes.FACE);
        }
    }

    /**
     * Builds the dome from 8 haze shells, outermost first, then the surface itself, all as quads
     * over the upper half of the shape.
     */
    private static void dome(VertexConsumer v, PoseStack pose, double radius, double age, Vec3 camera) {
        double height = radius * 1.05;
        // True when the camera is inside the shape ((x²+z²)/R²)² + y²/H² < 1 with y ≥ 0, the same
        // shape surface generates.
        boolean enclosed = camera.y >= 0 && Math.pow(
                (camera.x * camera.x + camera.z * camera.z) / (radius * radius), 2)
                + camera.y * camera.y / (height * height) < 1;
        // Shell distance runs from 1 down to 1/8; it pushes the shell outward along the normal
        // and, in haze, lowers its alpha.
        for (int shell = 8; shell >= 1; shell--) {
            double distance = shell / 8.0;
            for (int lat = 0; lat < 24; lat++)
                for (int lon = 0; lon < SEGMENTS; lon++) {
                    double a0 = lon * Math.PI * 2 / SEGMENTS, a1 = (lon + 1) * Math.PI * 2 / SEGMENTS;
                    // 24 steps of π/48 cover polar angles from the base at 0 to the top at π/2.
                    double p0 = lat * Math.PI / 48, p1 = (lat + 1) * Math.PI / 48;
                    haze(v, pose, radius, p0, a0, age, camera, distance);
                    // When enclosed, the second and fourth corners swap, reversing the winding so
                    // quads keep a consistent facing for a viewer inside.
                    haze(v, pose, radius, enclosed ? p0 : p1, enclosed ? a1 : a0, age, camera, distance);
                    haze(v, pose, radius, p1, a1, age, camera, distance);
                    haze(v, pose, radius, enclosed ? p1 : p0, enclosed ? a0 : a1, age, camera, distance);
                }
        }
        for (int lat = 0; lat < 32; lat++)
            for (int lon = 0; lon < SEGMENTS; lon++) {
                double a0 = lon * Math.PI * 2 / SEGMENTS, a1 = (lon + 1) * Math.PI * 2 / SEGMENTS;
                double p0 = lat * Math.PI / 64, p1 = (lat + 1) * Math.PI / 64;
                surface(v, pose, radius, p0, a0, age, camera);
                surface(v, pose, radius, enclosed ? p0 : p1, enclosed ? a1 : a0, age, camera);
                surface(v, pose, radius, p1, a1, age, camera);
                surface(v, pose, radius, enclosed ? p1 : p0, enclosed ? a0 : a1, age, camera);
            }
    }

    /**
     * Places a point on the dome: horizontal distance R·cos(polar) and height 1.05R·sqrt(1 -
     * cos⁴), so (r/R)⁴ + (y/H)² = 1. The normal is that shape's gradient with a factor of 2
     * removed. At polar 0, slice is 1 and y is 0: a point on the base circle at radius R with a
     * horizontal normal.
     */
    private static void surface(VertexConsumer v, PoseStack pose, double radius,
            double polar, double azimuth, double age, Vec3 camera) {
        double slice = Math.cos(polar);
        double y = Math.sqrt(Math.max(0, 1 - Math.pow(slice, 4)));
        double height = radius * 1.05;
        var point = new Vec3(radius * slice * Math.cos(azimuth), height * y, radius * slice * Math.sin(azimuth));
        var normal = new Vec3(2 * Math.pow(slice, 3) * Math.cos(azimuth) / radius,
                y / height, 2 * Math.pow(slice, 3) * Math.sin(azimuth) / radius).normalize();
        // rim is 0 where the surface faces the camera and nears 1 at grazing angles.
        double rim = Math.pow(1 - Math.abs(normal.dot(camera.subtract(point).normalize())), 2);
        // Alpha fades out over ages 2 to 13, fades in above the base until y reaches 0.22, and is
        // cut by up to 90% toward the silhouette.
        double alpha = (1 - smooth((age - 2) / 11))
                * (0.95 + 0.035 * rim) * smooth(y / 0.22)
                * (1 - 0.9 * smooth((rim - 0.15) / 0.85));
        vertex(v, pose, point, (float) alpha, (float) (0.64 + 0.09 * y + 0.06 * rim),
                (float) (0.95 + 0.025 * y), 1F);
    }

    /**
     * Uses the same point and normal as surface, pushed outward by up to 10% of the radius; rim is
     * cubed so haze shows mostly near the silhouette, and alpha falls to zero at distance 1.
     */
    private static void haze(VertexConsumer v, PoseStack pose, double radius,
            double polar, double azimuth, double age, Vec3 camera, double distance) {
        double slice = Math.cos(polar), y = Math.sqrt(Math.max(0, 1 - Math.pow(slice, 4)));
        double height = radius * 1.05;
        var normal = new Vec3(2 * Math.pow(slice, 3) * Math.cos(azimuth) / radius, y / height,
                2 * Math.pow(slice, 3) * Math.sin(azimuth) / radius).normalize();
        var point = new Vec3(radius * slice * Math.cos(azimuth), height * y,
                radius * slice * Math.sin(azimuth)).add(normal.scale(radius * 0.10 * distance));
        double rim = Math.pow(1 - Math.abs(normal.dot(camera.subtract(point).normalize())), 3);
        float alpha = (float) (0.36 * Math.pow(1 - distance, 1.3) * rim
                * (1 - smooth((age - 2) / 11)));
        vertex(v, pose, point, alpha, 0.76F, 0.99F, 1F);
    }

    /**
     * Brightness varying around the ring from two sine waves, roughly 0.31 to 0.95.
     */
    private static float bandLight(double azimuth) {
        return (float) (0.63 + 0.22 * Math.sin(azimuth * 3 + 0.7) + 0.10 * Math.sin(azimuth * 7 - 0.4));
    }

    private static void sparks(VertexConsumer v, PoseStack pose, double radius, double age, Vec3 camera) {
        // Fades from full at age 0 to zero at age 12.
        float alpha = (float) (1 - smooth(age / 12));
        for (int i = 0; i < 7; i++) {
            // 2.399 radians, near the golden angle, spreads successive dashes evenly around the
            // circle.
            double a = i * 2.399;
            double d = radius * (0.20 + i % 4 * 0.12);
            // Long dashes start 0.5 to 1.14 above the base and drift up 0.018 per tick.
            var start = new Vec3(Math.cos(a) * d, 0.50 + i % 3 * 0.32 + age * 0.018, Math.sin(a) * d);
            double length = 0.76 + i % 4 * 0.16;
            var end = start.add(Math.cos(a) * 0.72 * length,
                    (0.35 + i % 3 * 0.18) * length, Math.sin(a) * 0.72 * length);
            float local = alpha * (float) (0.75 + 0.25 * Math.pow(Math.sin(i * 1.7 + age * 0.6), 2));
            dash(v, pose, start, end, camera, 0.090 + i % 2 * 0.025, local);
        }
        // 22 short dashes sit just outside the base radius, slanted one radian off their radial
        // direction.
        for (int i = 0; i < 22; i++) {
            double a = i * 2.399;
            double d = radius * (1.025 + i % 4 * 0.018);
            var start = new Vec3(Math.cos(a) * d, 0.08 + i % 3 * 0.14, Math.sin(a) * d);
            var end = start.add(Math.cos(a + 1) * 0.16, 0.035 + i % 2 * 0.060, Math.sin(a + 1) * 0.16);
            dash(v, pose, start, end, camera, 0.022 + i % 3 * 0.006, alpha * 0.85F);
        }
    }

    private static void dash(VertexConsumer v, PoseStack pose, Vec3 start, Vec3 end,
            Vec3 camera, double width, float alpha) {
        // The side vector is perpendicular to the dash and to the line from its midpoint to the
        // camera, so the strip faces the viewer.
        var side = end.subtract(start).cross(camera.subtract(start.add(end).scale(0.5))).normalize().scale(width);
        int steps = 8;
        for (int s = 0; s < steps; s++) {
            double t0 = s / (double) steps, t1 = (s + 1) / (double) steps;
            // Width is full from 20% to 80% of the length; in the first step t0 0 gives 0 and t1
            // 0.125 gives 0.625, so both ends narrow to a point and fade.
            double taper0 = Math.min(1, Math.min(t0, 1 - t0) * 5);
            double taper1 = Math.min(1, Math.min(t1, 1 - t1) * 5);
            var a = start.lerp(end, t0);
            var b = start.lerp(end, t1);
            vertex(v, pose, a.subtract(side.scale(taper0)), alpha * (float) taper0, 1, 1, 1);
            vertex(v, pose, b.subtract(side.scale(taper1)), alpha * (float) taper1, 1, 1, 1);
            vertex(v, pose, b.add(side.scale(taper1)), alpha * (float) taper1, 1, 1, 1);
            vertex(v, pose, a.add(side.scale(taper0)), alpha * (float) taper0, 1, 1, 1);
        }
    }

    private static void ring(VertexConsumer v, PoseStack pose, HarvesterPulse p,
            State state, double age) {
        // Quadratic ease-out over ages 3 to 29: at age 16, linear 0.5 gives progress 0.75, radius
        // 1.17R and ground row 24.
        double linear = clamp((age - 3) / 26);
        double progress = linear * (2 - linear);
        double radius = p.radius() * (0.18 + 1.32 * progress);
        // Fades in over ages 3 to 5 and out over ages 17 to 29.
        float alpha = (float) (smooth((age - 3) / 2) * (1 - smooth((age - 17) / 12)));
        for (int i = 0; i < SEGMENTS; i++) {
            int next = (i + 1) % SEGMENTS;
            double y0 = state.height(progress, i), y1 = state.height(progress, next);
            // Segments with a missing height on either side are skipped, leaving gaps over
            // unloaded or empty columns.
            if (!Double.isFinite(y0) || !Double.isFinite(y1))
                continue;
            double az0 = i * Math.PI * 2 / SEGMENTS, az1 = next * Math.PI * 2 / SEGMENTS;
            // 12 bands span 0.5 to 2.25 above the ground; the sin² alpha is zero at the bottom and
            // top edges and peaks mid-height.
            for (int band = 0; band < 12; band++) {
                double v0 = band / 12.0, v1 = (band + 1) / 12.0;
                float a0 = alpha * (float) Math.pow(Math.sin(v0 * Math.PI), 2) * 0.44F;
                float a1 = alpha * (float) Math.pow(Math.sin(v1 * Math.PI), 2) * 0.44F;
                vertex(v, pose, new Vec3(Math.cos(az0) * radius, y0 + 0.5 + v0 * 1.75, Math.sin(az0) * radius),
                        a0 * bandLight(az0), 0.46F, 0.92F, 1F);
                vertex(v, pose, new Vec3(Math.cos(az1) * radius, y1 + 0.5 + v0 * 1.75, Math.sin(az1) * radius),
                        a0 * bandLight(az1), 0.46F, 0.92F, 1F);
                vertex(v, pose, new Vec3(Math.cos(az1) * radius, y1 + 0.5 + v1 * 1.75, Math.sin(az1) * radius),
                        a1 * bandLight(az1), 0.46F, 0.92F, 1F);
                vertex(v, pose, new Vec3(Math.cos(az0) * radius, y0 + 0.5 + v1 * 1.75, Math.sin(az0) * radius),
                        a1 * bandLight(az0), 0.46F, 0.92F, 1F);
            }
        }
    }

    /**
     * Draws the trail over the last 0.46 of flight i's parameter, or from 0 while t is below that.
     * flight returns world positions, so the pose is translated by the camera position alone. Over
     * 28 segments, width and alpha grow from zero at the tail to full at the head, as a wide faint
     * ribbon under a narrow bright one.
     */
    private static void trail(VertexConsumer v, PoseStack pose, Camera camera, HarvesterPulse p,
            State state, int i, double t, float alpha) {
        double tail = Math.max(0, t - 0.46);
        var relative = camera.getPosition();
        pose.pushPose();
        pose.translate(-relative.x, -relative.y, -relative.z);
        for (int s = 0; s < 28; s++) {
            double a = s / 28.0, b = (s + 1) / 28.0;
            var c = flight(p, state, i, tail + (t - tail) * a);
            var d = flight(p, state, i, tail + (t - tail) * b);
            ribbon(v, pose, c, d, relative, 0.065 * a, 0.065 * b, alpha * (float) a * 0.26F, alpha * (float) b * 0.26F);
            ribbon(v, pose, c, d, relative, 0.024 * a, 0.024 * b, alpha * (float) a * 0.70F, alpha * (float) b * 0.70F);
        }
        pose.popPose();
    }

    /**
     * World position of flight i at parameter t: azimuth turns 0.20 radians over the path,
     * horizontal distance eases from the start to a peak just past the radius as t^0.72, and
     * height follows a quadratic. For flight 0 at t 1, distance is 1.05R and rise 0.8 + 1.1 + 3.3
     * = 5.2.
     */
    private static Vec3 flight(HarvesterPulse p, State state, int i, double t) {
        var start = state.starts[i];
        double angle = Math.atan2(start.z, start.x) + 0.20 * t;
        double startDistance = start.length();
        double peak = p.radius() * (1.05 + i % 3 * 0.09);
        double d = startDistance + (peak - startDistance) * Math.pow(t, 0.72);
        double rise = 0.80 + t * 1.10 + t * t * (3.30 + i % 3 * 0.45);
        return new Vec3(p.x() + Math.cos(angle) * d, p.y() + rise, p.z() + Math.sin(angle) * d);
    }

    private static void ribbon(VertexConsumer v, PoseStack pose, Vec3 start, Vec3 end,
            Vec3 camera, double width0, double width1, float alpha0, float alpha1) {
        // Same camera-facing side as dash, but width is given per end instead of tapered along the
        // strip.
        var side = end.subtract(start).cross(camera.subtract(start.add(end).scale(0.5))).normalize();
        vertex(v, pose, start.subtract(side.scale(width0)), alpha0, 0.72F, 0.90F, 1F);
        vertex(v, pose, end.subtract(side.scale(width1)), alpha1, 0.72F, 0.90F, 1F);
        vertex(v, pose, end.add(side.scale(width1)), alpha1, 0.72F, 0.90F, 1F);
        vertex(v, pose, start.add(side.scale(width0)), alpha0, 0.72F, 0.90F, 1F);
    }

    private static double clamp(double value) {
        return Math.max(0, Math.min(1, value));
    }

    /**
     * Smoothstep of the clamped value: 0.25 gives 0.15625 and 0.5 gives 0.5, with zero slope at 0
     * and 1.
     */
    private static double smooth(double value) {
        value = clamp(value);
        return value * value * (3 - 2 * value);
    }

    /**
     * Emits one coloured vertex with UV fixed at 0,0 and an up normal; alpha is clamped to 0..1
     * first.
     */
    private static void vertex(VertexConsumer v, PoseStack pose, Vec3 p, float alpha,
            float r, float g, float b) {
        v.addVertex(pose.last().pose(), (float) p.x, (float) p.y, (float) p.z)
                .setColor(r, g, b, (float) clamp(alpha)).setUv(0, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880)
                .setNormal(pose.last(), 0, 1, 0);
    }

    /**
     * Emits a textured corner in billboard space at z 0 with its normal along +Z.
     */
    private static void face(VertexConsumer v, PoseStack pose, float x, float y,
            float u, float w, float alpha) {
        v.addVertex(pose.last().pose(), x, y, 0).setColor(0.94F, 0.98F, 1F, (float) clamp(alpha))
                .setUv(u, w).setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880)
                .setNormal(pose.last(), 0, 0, 1);
    }

    private HarvesterEffects() {
    }
}
