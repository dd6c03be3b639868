package dev.vellarex.client.beacon;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/**
 * Draws the Corrupted Beacon item as its model. The hand of a player channeling it draws nothing
 * here: BeaconRenderer draws that Beacon at the player's grip.
 */
public final class BeaconItemRenderer extends BlockEntityWithoutLevelRenderer {
    public BeaconItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (BeaconClientEffects.renderingChannelHolder(context)) return;
        Minecraft mc = Minecraft.getInstance();
        float age = mc.level == null ? 0 : mc.level.getGameTime() + mc.getTimer().getGameTimeDeltaPartialTick(false);
        // Centred in the item's unit box; held in third person it takes the size it has at the grip.
        float scale = context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                ? BeaconGrip.THIRD_PERSON_MODEL_SCALE : 0.75F;
        pose.pushPose();
        pose.translate(0.5F, 0.5F, 0.5F);
        pose.scale(scale, scale, scale);
        // The viewer of an item looks down -z, so the model's glow faces +z.
        BeaconModel.render(pose, buffers, age, false, new Vector3f(0, 0, 1));
        pose.popPose();
    }
}
