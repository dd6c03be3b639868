// Stand-in for Blaze3D's PoseStack: a stack of JOML pose and normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.add(new Pose(new Matrix4f(), new Matrix3f())); }

    public void pushPose() { Pose p = last(); poses.addLast(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal))); }
    public void popPose() { if (poses.size() == 1) throw new IllegalStateException("pose stack underflow"); poses.removeLast(); }
    public Pose last() { return poses.getLast(); }
    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }

    public void scale(float x, float y, float z) {
        last().pose.scale(x, y, z);
        // Blaze3D then rescales this inverse by the inverse cube root of its three factors'
        // product; this stub does not, so normal() keeps that size, though transformNormal
        // normalizes its output.
        if (x != y || y != z) last().normal.scale(1 / x, 1 / y, 1 / z);
        else if (x < 0) last().normal.scale(-1);
    }

    public void mulPose(Quaternionf rotation) { last().pose.rotate(rotation); last().normal.rotate(rotation); }

    public void mulPose(Matrix4f matrix) {
        last().pose.mul(matrix);
        last().normal.set(last().pose).invert().transpose();
    }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }

        public Matrix4f pose() { return pose; }
        public Matrix3f normal() { return normal; }
        public Vector3f transformNormal(float x, float y, float z, Vector3f out) { return normal.transform(x, y, z, out).normalize(); }
    }
}
