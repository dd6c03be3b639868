// Stand-in for Minecraft's ModelPart: a posed part (position in pixels, rotations in radians) with box
// cubes and children; rendering emits each cube's six faces through the pose.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import org.joml.Quaternionf;

public class ModelPart {
    public float x, y, z, xRot, yRot, zRot, xScale = 1, yScale = 1, zScale = 1;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private float[] initial = new float[6];

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) { this.cubes = cubes; this.children = children; }

    public ModelPart getChild(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new java.util.NoSuchElementException("Can't find part " + name);
        return part;
    }

    public void setPos(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }
    public void setRotation(float x, float y, float z) { xRot = x; yRot = y; zRot = z; }
    /** Takes the current pose as the one resetPose returns to. */
    public void setInitialPose() { initial = new float[]{x, y, z, xRot, yRot, zRot}; }
    public void resetPose() { setPos(initial[0], initial[1], initial[2]); setRotation(initial[3], initial[4], initial[5]); xScale = yScale = zScale = 1; }

    public void copyFrom(ModelPart other) {
        setPos(other.x, other.y, other.z);
        setRotation(other.xRot, other.yRot, other.zRot);
        xScale = other.xScale; yScale = other.yScale; zScale = other.zScale;
    }

    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16F, y / 16F, z / 16F);
        if (xRot != 0 || yRot != 0 || zRot != 0) pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        if (xScale != 1 || yScale != 1 || zScale != 1) pose.scale(xScale, yScale, zScale);
    }

    public void render(PoseStack pose, VertexConsumer consumer, int light, int overlay) { render(pose, consumer, light, overlay, -1); }

    /**
     * There is no skipDraw flag in this stub, so a visible part always emits its cubes, while
     * Minecraft lets a part skip its own cubes and still render its children.
     */
    public void render(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color) {
        if (!visible) return;
        pose.pushPose();
        translateAndRotate(pose);
        for (Cube cube : cubes) cube.emit(pose.last(), consumer, light, overlay, color);
        for (ModelPart child : children.values()) child.render(pose, consumer, light, overlay, color);
        pose.popPose();
    }

    /** A box from (x0, y0, z0) to (x1, y1, z1) in pixels, its faces unwrapped from (u, v) on a texW x texH texture. */
    public record Cube(float x0, float y0, float z0, float x1, float y1, float z1, float u, float v, float w, float h, float d, float texW, float texH) {
        /**
         * All six faces are always emitted and never mirrored here, whereas Minecraft's cubes take
         * a mirror flag and a set of visible faces.
         */
        void emit(PoseStack.Pose pose, VertexConsumer c, int light, int overlay, int color) {
            float a = x0 / 16, b = y0 / 16, e = z0 / 16, f = x1 / 16, g = y1 / 16, k = z1 / 16;
            face(pose, c, light, overlay, color, 0, -1, 0, new float[]{a, b, e, f, b, e, f, b, k, a, b, k}, u + d + w, v, u + d + w + w, v + d);
            face(pose, c, light, overlay, color, 0, 1, 0, new float[]{a, g, k, f, g, k, f, g, e, a, g, e}, u + d, v, u + d + w, v + d);
            face(pose, c, light, overlay, color, 0, 0, -1, new float[]{f, b, e, a, b, e, a, g, e, f, g, e}, u + d, v + d, u + d + w, v + d + h);
            face(pose, c, light, overlay, color, 0, 0, 1, new float[]{a, b, k, f, b, k, f, g, k, a, g, k}, u + d + d + w, v + d, u + d + d + w + w, v + d + h);
            face(pose, c, light, overlay, color, -1, 0, 0, new float[]{a, b, e, a, b, k, a, g, k, a, g, e}, u, v + d, u + d, v + d + h);
            face(pose, c, light, overlay, color, 1, 0, 0, new float[]{f, b, k, f, b, e, f, g, e, f, g, k}, u + d + w, v + d, u + d + d + w, v + d + h);
        }

        private void face(PoseStack.Pose pose, VertexConsumer c, int light, int overlay, int color, float nx, float ny, float nz,
                          float[] p, float u0, float v0, float u1, float v1) {
            float[][] uv = {{u0, v0}, {u1, v0}, {u1, v1}, {u0, v1}};
            for (int i = 0; i < 4; i++)
                c.addVertex(pose, p[i * 3], p[i * 3 + 1], p[i * 3 + 2]).setColor(color).setUv(uv[i][0] / texW, uv[i][1] / texH)
                        .setOverlay(overlay).setLight(light).setNormal(pose, nx, ny, nz);
        }
    }
}
