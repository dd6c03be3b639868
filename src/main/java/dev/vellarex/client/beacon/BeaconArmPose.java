/*
 * Poses both arms while a living entity channels the Beacon item. The extended ArmPose value POSE
 * carries a transformer that rebuilds each arm's rotation from the head pitch plus a small recoil
 * term. finalArms repeats that work without the idle bob for renderers that overwrite the arms
 * later. Each entry point checks channeling first and does nothing unless the entity is using a
 * Beacon.
 */
package dev.vellarex.client.beacon;

import dev.vellarex.VellaRex;
import dev.vellarex.beacon.BeaconChannelEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.AnimationUtils;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.neoforge.client.IArmPoseTransformer;

import org.joml.Matrix3f;
import org.joml.Quaternionf;

/// Two-handed Beacon channeling pose: both arms follow the head pitch, with a small recoil while the owner's beam fires.
public final class BeaconArmPose {
    /**
     * The true argument marks the pose as two-handed for the enum extension; the cast gives the
     * lambda the IArmPoseTransformer type the proxy expects.
     */
    public static final EnumProxy<HumanoidModel.ArmPose> POSE = new EnumProxy<>(HumanoidModel.ArmPose.class, true,
            (IArmPoseTransformer) (model, entity, arm) -> {
                if (!channeling(entity)) return;
                // Adds the partial tick to the tick count, e.g. tick 100 a quarter of the way to
                // the next gives 100.25, so recoil and bob move smoothly between ticks.
                float time = entity.tickCount + Minecraft.getInstance()
                        .getTimer().getGameTimeDeltaPartialTick(false);
                float recoil = recoil(entity, time);
                poseArm(model.rightArm, 1, model.head.xRot + recoil, time, entity.isCrouching(), true);
                poseArm(model.leftArm, -1, model.head.xRot + recoil, time, entity.isCrouching(), true);
            });

    private static void poseArm(ModelPart arm, int side, float pitch,
            float time, boolean crouching, boolean bob) {
        // Composes head pitch about X, a sideways tilt of 0.45 rad about Z and 0.175 rad about Y
        // mirrored by side (+1 right, -1 left), then a fixed -1.2707963 rad about X.
        Matrix3f rotation = new Quaternionf().rotationX(pitch).rotateZ(side * 0.45F)
                .rotateY(-side * 0.175F).rotateX(-1.2707963F).get(new Matrix3f());
        // Reads the X, Y and Z angles that ModelPart expects back out of the matrix entries with
        // atan2 and asin; crouching lowers the X angle by a further 0.4 rad.
        arm.setRotation((float) Math.atan2(rotation.m12(), rotation.m22()) - (crouching ? 0.4F : 0), (float) Math.asin(-rotation.m02()),
                (float) Math.atan2(rotation.m01(), rotation.m00()));
        if (bob) AnimationUtils.bobModelPart(arm, time, side);
    }

    /// Reapplies the channeling pose without bobbing, for renderers that change the arms after the pose transformer.
    public static void finalArms(ModelPart right, ModelPart left, ModelPart head, LivingEntity entity) {
        // Any null part aborts the whole call, so neither arm is touched.
        if (!channeling(entity) || right == null || left == null || head == null) return;
        float time = entity.tickCount + Minecraft.getInstance()
                .getTimer().getGameTimeDeltaPartialTick(false);
        float pitch = head.xRot + recoil(entity, time);
        poseArm(right, 1, pitch, time, entity.isCrouching(), false);
        poseArm(left, -1, pitch, time, entity.isCrouching(), false);
    }

    /**
     * Holding the Beacon without using it returns false.
     */
    public static boolean channeling(LivingEntity entity) {
        return entity.isUsingItem() && entity.getUseItem().is(VellaRex.BEACON.get());
    }

    /// Turns the body to face the same way as the head while channeling.
    static void alignBodyWithAim(LivingEntity entity) {
        if (!channeling(entity)) return;
        // Copying the previous-frame values as well keeps the body aligned during interpolation
        // between ticks.
        entity.yBodyRot = entity.yHeadRot;
        entity.yBodyRotO = entity.yHeadRotO;
    }

    static float recoil(LivingEntity entity, float time) {
        if (Minecraft.getInstance().level == null) return 0F;
        // Scans every entity the level renders; the first firing beam whose ownerId equals this
        // entity's id decides the result.
        for (var candidate : Minecraft.getInstance().level.entitiesForRendering()) {
            if (candidate instanceof BeaconChannelEntity beam && beam.ownerId() == entity.getId()
                    && beam.firing()) {
                // Two sines with amplitudes 1 and 0.35 scaled by 0.012 keep the offset within
                // about ±0.0162 rad, and it is 0 at time 0.
                return 0.012F * (float) (Math.sin(time * 2.1) + 0.35 * Math.sin(time * 3.7));
            }
        }
        return 0F;
    }

    private BeaconArmPose() {}
}
