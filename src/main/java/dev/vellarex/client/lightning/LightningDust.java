/*
 * Draws the dust that settles around a lightning strike: 18 camera-facing puffs that spread
 * outward over the ground between ages 4 and 34 ticks. Each frame regenerates the puffs from a
 * generator seeded by the pulse, so positions and sizes repeat exactly from frame to frame. Each
 * puff is split into a grid whose vertices fade out where they touch or sink below the ground
 * height.
 */
package dev.vellarex.client.lightning;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.vellarex.client.common.ArtifactEffects;
import dev.vellarex.lightning.LightningPulse;

import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

public final class LightningDust {
    public static void render(PoseStack pose, Camera camera, LightningPulse.Visual visual, double age) {
        double t = age - 4;
        if (t < 0 || t >= 30) return;
        var p = visual.pulse();
        var ground = LightningGround.get(visual);
        // Seeded per pulse so the puffs stay in place from frame to frame.
        var random = new Random(p.startTime() ^ Double.doubleToLongBits(p.x()) ^ Double.doubleToLongBits(p.z()));
        var buffers = ArtifactEffects.buffers();
        var v = buffers.getBuffer(LightningRenderTypes.DUST);
        Vec3 right = new Vec3(camera.getLeftVector()).scale(-1), up = new Vec3(camera.getUpVector()), eye = camera.getPosition();
        // The pose moves to the pulse in x and z but only by the camera height in y, so puff
        // heights are the world heights returned by the ground lookup.
        pose.pushPose(); pose.translate(p.x() - eye.x, -eye.y, p.z() - eye.z);
        // spread eases from 0 toward 1 with a 7-tick time constant (about 0.63 at t = 7). growth
        // starts near 0.22 and rises, scaling width from about 0.81 toward 1.2 of its base.
        double spread = 1 - Math.exp(-t / 7), growth = 1 - Math.exp(-(t + 1) / 4);
        // Fades in over the first 3 ticks, then decays as (1 - t/30)^1.25 to 0 at t = 30. At t = 2
        // this is 1 × 0.917.
        float fade = (float) (Math.min(1, (t + 1) / 3) * Math.pow(1 - t / 30, 1.25));
        // Each puff draws five random values in a fixed order, even a puff skipped for lack of
        // ground, so skipping one never shifts the values of the rest.
        for (int i = 0; i < 18; i++) {
            // A puff sits 0.15 plus 0.4 to 2.2 blocks times spread from the center, and drifts a
            // further 0.009 blocks outward per tick.
            double a = random.nextDouble() * Math.PI * 2, r = .15 + spread * (.4 + random.nextDouble() * 1.8) + t * .009;
            double x = Math.cos(a) * r, z = Math.sin(a) * r, y = ground.at(x, z);
            double width = (.45 + random.nextDouble() * .28) * (.7 + growth * .5), height = .24 + random.nextDouble() * .16;
            float shade = (float) (.74 + random.nextDouble() * .17);
            // Raising the center by height times up.y puts the billboard's bottom edge 0.09 above
            // the ground, whatever the camera pitch.
            if (Double.isFinite(y)) quad(v, pose, ground, new Vec3(x, y + .09 + height * Math.abs(up.y), z), right, up, width, height, fade * .7F, shade);
        }
        pose.popPose(); buffers.endBatch(LightningRenderTypes.DUST);
    }

    // Billboard split into an 8x8 grid so each vertex can fade where it meets the ground.
    private static void quad(VertexConsumer v, PoseStack pose, LightningGround ground, Vec3 center,
                             Vec3 right, Vec3 up, double width, double height, float alpha, float shade) {
        // Produces 64 sub-quads per puff, with the ground fade evaluated at each grid corner
        // rather than once per puff.
        for (int row = 0; row < 8; row++) for (int col = 0; col < 8; col++) {
            float u0 = col / 8F, u1 = (col + 1) / 8F, v0 = row / 8F, v1 = (row + 1) / 8F;
            vertex(v, pose, ground, center, right, up, width, height, u0, v0, alpha, shade);
            vertex(v, pose, ground, center, right, up, width, height, u1, v0, alpha, shade);
            vertex(v, pose, ground, center, right, up, width, height, u1, v1, alpha, shade);
            vertex(v, pose, ground, center, right, up, width, height, u0, v1, alpha, shade);
        }
    }
    private static void vertex(VertexConsumer v, PoseStack pose, LightningGround ground, Vec3 center,
                               Vec3 right, Vec3 up, double width, double height, float u, float w, float alpha, float shade) {
        // u runs from -width to +width along right, and w runs from +height at the top to -height
        // at the bottom along up, so width and height are half-extents.
        Vec3 p = center.add(right.scale((u * 2 - 1) * width)).add(up.scale((1 - w * 2) * height));
        double floor = ground.at(p.x, p.z);
        // contact is 0 at 0.015 above the floor or lower and reaches 1 at 0.135 above it. Where
        // the floor is not finite, the vertex is fully transparent.
        float contact = Double.isFinite(floor) ? (float) Math.max(0, Math.min(1, (p.y - floor - .015) / .12)) : 0;
        v.addVertex(pose.last().pose(), (float) p.x, (float) p.y, (float) p.z)
            .setUv(u, w).setColor(shade * .92F, shade * .97F, shade, alpha * contact);
    }
    private LightningDust() {}
}
