// Stand-in for Minecraft's PlayerRenderer: the player model with its skin, arm poses from the held items
// (NeoForge: an item's client extension may name the pose), items drawn in the hands, and the
// first-person arms.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel<>(LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, slim), 64, 64).bakeRoot(), slim));
        addLayer(new ItemInHandLayer(this, context.getItemRenderer()));
    }

    @Override
    public void render(AbstractClientPlayer player, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        model.crouching = player.isCrouching();
        HumanoidModel.ArmPose main = armPose(player, InteractionHand.MAIN_HAND), off = armPose(player, InteractionHand.OFF_HAND);
        model.rightArmPose = player.getMainArm() == HumanoidArm.RIGHT ? main : off;
        model.leftArmPose = player.getMainArm() == HumanoidArm.RIGHT ? off : main;
        super.render(player, yaw, partial, pose, buffers, light);
    }

    private static HumanoidModel.ArmPose armPose(AbstractClientPlayer player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty()) return HumanoidModel.ArmPose.EMPTY;
        HumanoidModel.ArmPose pose = IClientItemExtensions.of(stack).getArmPose(player, hand, stack);
        // Any other held item gives ITEM, unlike Minecraft, which picks bow, crossbow, spyglass,
        // block and similar poses from the item's use animation.
        return pose != null ? pose : HumanoidModel.ArmPose.ITEM;
    }

    @Override public ResourceLocation getTextureLocation(AbstractClientPlayer player) { return player.getSkin().texture(); }

    public void renderRightHand(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player) {
        renderHand(pose, buffers, light, player, model.rightArm, model.rightSleeve);
    }

    public void renderLeftHand(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player) {
        renderHand(pose, buffers, light, player, model.leftArm, model.leftSleeve);
    }

    private void renderHand(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player, ModelPart arm, ModelPart sleeve) {
        // Only resets the arm's pose, unlike Minecraft, which first clears attack time, crouching
        // and swim amount and runs setupAnim before rendering the arm.
        arm.resetPose();
        sleeve.copyFrom(arm);
        ResourceLocation skin = getTextureLocation(player);
        arm.render(pose, buffers.getBuffer(RenderType.entitySolid(skin)), light, OverlayTexture.NO_OVERLAY);
        sleeve.render(pose, buffers.getBuffer(RenderType.entityTranslucent(skin)), light, OverlayTexture.NO_OVERLAY);
    }

    /** Draws the items in the hands, at the end of each arm. */
    private static final class ItemInHandLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        private final ItemRenderer items;

        ItemInHandLayer(PlayerRenderer parent, ItemRenderer items) { super(parent); this.items = items; }

        @Override public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player, float a, float b,
                                     float partial, float age, float yaw, float pitch) {
            for (HumanoidArm arm : HumanoidArm.values()) {
                ItemStack stack = arm == player.getMainArm() ? player.getMainHandItem() : player.getOffhandItem();
                if (stack.isEmpty()) continue;
                pose.pushPose();
                getParentModel().translateToHand(arm, pose);
                // Only shifts along the arm, unlike Minecraft, which turns the pose -90° about X
                // and 180° about Y, then moves it sideways by 1/16, 0.125 up and 0.625 forward.
                pose.translate(0, 0.625F, 0);
                boolean left = arm == HumanoidArm.LEFT;
                items.render(stack, left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, left, pose, buffers,
                        light, OverlayTexture.NO_OVERLAY, items.getModel(stack, player.level(), player, player.getId()));
                pose.popPose();
            }
        }
    }
}
