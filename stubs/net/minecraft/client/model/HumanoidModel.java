// Stand-in for Minecraft's HumanoidModel: head, body, arms and legs; the head follows the view, each arm
// its arm pose, and an arm pose with a transformer (NeoForge) poses the arms itself. With EMF present, copying
// the pose to another model is EMF's biped pose copy.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.IArmPoseTransformer;
import traben.entity_model_features.EMFAnimationApi;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head, hat, body, rightArm, leftArm, rightLeg, leftLeg;
    public ArmPose leftArmPose = ArmPose.EMPTY, rightArmPose = ArmPose.EMPTY;
    public boolean crouching;

    public HumanoidModel(ModelPart root) {
        head = root.getChild("head"); hat = root.getChild("hat"); body = root.getChild("body");
        rightArm = root.getChild("right_arm"); leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg"); leftLeg = root.getChild("left_leg");
    }

    /** The humanoid shape: an 8-pixel head over a 12-pixel body, 4-pixel arms and legs. */
    public static MeshDefinition createMesh(CubeDeformation g, float yOffset) {
        return new MeshDefinition().part("head", 0, yOffset, 0, 0, 0, -4, -8, -4, 8, 8, 8, g)
                .part("hat", 0, yOffset, 0, 32, 0, -4, -8, -4, 8, 8, 8, g.extend(0.5F))
                .part("body", 0, yOffset, 0, 16, 16, -4, 0, -2, 8, 12, 4, g)
                .part("right_arm", -5, 2 + yOffset, 0, 40, 16, -3, -2, -2, 4, 12, 4, g)
                .part("left_arm", 5, 2 + yOffset, 0, 40, 16, -1, -2, -2, 4, 12, 4, g)
                .part("right_leg", -1.9F, 12 + yOffset, 0, 0, 16, -2, 0, -2, 4, 12, 4, g)
                .part("left_leg", 1.9F, 12 + yOffset, 0, 0, 16, -2, 0, -2, 4, 12, 4, g);
    }

    protected List<ModelPart> parts() { return List.of(head, hat, body, rightArm, leftArm, rightLeg, leftLeg); }

    /**
     * This stub ignores limbSwing, limbSwingAmount and ageInTicks, so limbs never swing as in
     * Minecraft; only the head, the crouch and the arm poses are set.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        for (ModelPart part : parts()) part.resetPose();
        head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        head.xRot = headPitch * Mth.DEG_TO_RAD;
        hat.copyFrom(head);
        if (crouching) body.xRot = 0.5F;
        poseArm(rightArmPose, rightArm, HumanoidArm.RIGHT, entity);
        poseArm(leftArmPose, leftArm, HumanoidArm.LEFT, entity);
    }

    private void poseArm(ArmPose pose, ModelPart arm, HumanoidArm side, T entity) {
        if (pose.transformer != null) pose.transformer.applyTransform(this, entity, side);
        else if (pose == ArmPose.ITEM) arm.xRot = -0.3F;
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color) {
        for (ModelPart part : parts()) part.render(pose, consumer, light, overlay, color);
    }

    public void copyPropertiesTo(HumanoidModel<T> other) {
        other.leftArmPose = leftArmPose;
        other.rightArmPose = rightArmPose;
        other.crouching = crouching;
        List<ModelPart> mine = parts(), theirs = other.parts();
        for (int i = 0; i < Math.min(mine.size(), theirs.size()); i++) theirs.get(i).copyFrom(mine.get(i));
        if (ModList.get().isLoaded("entity_model_features")) EMFAnimationApi.copyPose(other);
    }

    public ModelPart getArm(HumanoidArm side) { return side == HumanoidArm.LEFT ? leftArm : rightArm; }
    public void translateToHand(HumanoidArm side, PoseStack pose) { getArm(side).translateAndRotate(pose); }

    /** What an arm does with its hand. Values can be added from enumextensions.json (with a transformer). */
    public enum ArmPose {
        /**
         * This stub has only two poses, while Minecraft's ArmPose has more, such as for bows,
         * crossbows and blocking.
         */
        EMPTY(false, null), ITEM(false, null);

        private final IArmPoseTransformer transformer;

        /**
         * The twoHanded flag is dropped in this stub, while Minecraft keeps it and reports it
         * through isTwoHanded.
         */
        ArmPose(boolean twoHanded, IArmPoseTransformer transformer) { this.transformer = transformer; }
    }
}
