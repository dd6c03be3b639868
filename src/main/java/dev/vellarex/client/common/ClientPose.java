package dev.vellarex.client.common;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Loader-neutral multiplication that keeps Minecraft's cached normal matrix current. */
public final class ClientPose {
    public static void multiply(PoseStack poses, Matrix4f matrix) {
        poses.mulPose(matrix);
        // A pure translation leaves the normal matrix unchanged.
        if ((matrix.properties() & Matrix4f.PROPERTY_TRANSLATION) != 0) return;
        // A rotation-only matrix is its own inverse-transpose, so its upper 3x3 can be multiplied
        // straight into the normal matrix.
        if ((matrix.properties() & Matrix4f.PROPERTY_ORTHONORMAL) != 0) {
            poses.last().normal().mul(new Matrix3f(matrix));
        } else {
            // Scale or shear needs the inverse-transpose, rebuilt from the whole accumulated pose
            // rather than from the incoming matrix.
            poses.last().normal().set(poses.last().pose()).invert().transpose();
        }
    }

    private ClientPose() {}
}
