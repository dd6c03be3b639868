package dev.vellarex.client.beacon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Vector3f;

/**
 * The Corrupted Beacon: a unit cube (-0.5..0.5) of dark glass with a pulsing violet core, drawn fully
 * bright. The caller scales it; local +z is the muzzle face.
 */
final class BeaconModel {
    private static final RenderType BODY = RenderType.entityTranslucent(BeaconRenderTypes.texture("core"));
    private static final RenderType GLOW = BeaconRenderTypes.glow("glow");
    private static final RenderType FLARE = BeaconRenderTypes.glow("flare");
    private static final int LIGHT = 15728880;

    private BeaconModel() {}

    /**
     * In the world the core glow turns to the camera, given from the model's centre in world axes;
     * otherwise (an item in a hand or slot) it faces the viewer along local +z.
     */
    static void render(PoseStack pose, MultiBufferSource buffers, float age, boolean world, Vector3f camera) {
        VertexConsumer body = buffers.getBuffer(BODY);
        for (int axis = 0; axis < 3; axis++)
            for (int sign = -1; sign <= 1; sign += 2) {
                // Each face spans the two other axes; the corners go round it.
                Vector3f n = new Vector3f(axis == 0 ? sign : 0, axis == 1 ? sign : 0, axis == 2 ? sign : 0);
                Vector3f u = new Vector3f(axis == 1 ? 0.5F : 0, axis == 2 ? 0.5F : 0, axis == 0 ? 0.5F : 0);
                Vector3f v = new Vector3f(n).cross(u);
                for (int corner = 0; corner < 4; corner++) {
                    float su = corner == 0 || corner == 3 ? -1 : 1, sv = corner < 2 ? -1 : 1;
                    Vector3f p = new Vector3f(n).mul(0.5F).add(new Vector3f(u).mul(su)).add(new Vector3f(v).mul(sv));
                    body.addVertex(pose.last(), p.x, p.y, p.z).setColor(0.22F, 0.12F, 0.32F, 0.92F).setUv((su + 1) / 2, (sv + 1) / 2)
                            .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LIGHT).setNormal(pose.last(), n.x, n.y, n.z);
                }
            }
        // The normal matrix holds the model's rotation, so its transpose turns a world direction into model axes.
        Vector3f facing = world ? pose.last().normal().transpose(new Matrix3f()).transform(new Vector3f(camera)) : new Vector3f(0, 0, 1);
        float pulse = 0.8F + 0.2F * Mth.sin(age * 0.3F);
        billboard(buffers.getBuffer(GLOW), pose, facing, 0.45F * pulse, 0.7F, 0.25F, 1, 0.85F * pulse);
    }

    /** A flare over the muzzle face while the beam fires. */
    static void firingGlow(PoseStack pose, MultiBufferSource buffers, float age) {
        float pulse = 0.85F + 0.15F * Mth.sin(age * 1.3F);
        VertexConsumer flare = buffers.getBuffer(FLARE);
        pose.pushPose();
        pose.translate(0, 0, 0.52F);
        billboard(flare, pose, new Vector3f(0, 0, 1), 0.6F * pulse, 0.95F, 0.45F, 1, 1);
        billboard(flare, pose, new Vector3f(0, 0, 1), 0.3F * pulse, 1, 0.95F, 1, 1);
        pose.popPose();
    }

    /** A square of half size {@code half} at the pose origin, facing {@code toward}. */
    private static void billboard(VertexConsumer v, PoseStack pose, Vector3f toward, float half, float r, float g, float b, float a) {
        Vector3f n = toward.lengthSquared() < 1e-8F ? new Vector3f(0, 0, 1) : new Vector3f(toward).normalize();
        Vector3f side = new Vector3f(Math.abs(n.y) < 0.99F ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0)).cross(n).normalize().mul(half);
        Vector3f up = new Vector3f(n).cross(side);
        for (int corner = 0; corner < 4; corner++) {
            float su = corner == 0 || corner == 3 ? -1 : 1, sv = corner < 2 ? -1 : 1;
            Vector3f p = new Vector3f(side).mul(su).add(new Vector3f(up).mul(sv));
            v.addVertex(pose.last(), p.x, p.y, p.z).setColor(r, g, b, a).setUv((su + 1) / 2, (1 - sv) / 2)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LIGHT).setNormal(pose.last(), n.x, n.y, n.z);
        }
    }
}
