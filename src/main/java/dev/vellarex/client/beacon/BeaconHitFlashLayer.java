package dev.vellarex.client.beacon;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

/** Draws a mob the channel beam has just hit over again in white, fading out over two ticks. */
public final class BeaconHitFlashLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    private static final RenderType WHITE = RenderType.entityTranslucentEmissive(BeaconRenderTypes.texture("white"));

    public BeaconHitFlashLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        float flash = BeaconClientEffects.hitFlash(entity, partialTick);
        if (flash <= 0) return;
        // White with the flash strength as alpha, over the model as it is posed.
        getParentModel().renderToBuffer(pose, buffers.getBuffer(WHITE), light, OverlayTexture.NO_OVERLAY, (int) (flash * 255) << 24 | 0xFFFFFF);
    }
}
