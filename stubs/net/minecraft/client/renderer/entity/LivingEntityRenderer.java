// Stand-in for Minecraft's LivingEntityRenderer: posts RenderLivingEvent.Pre (cancellable), turns to the
// body yaw, flips into model space, poses (then, with EMF present, EMF's animation pass) and draws the model,
// runs the layers (EMF's current entity meanwhile), then posts Post.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import traben.entity_model_features.EMFAnimationApi;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model) {
        super(context);
        this.model = model;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) { return layers.add(layer); }
    public List<RenderLayer<T, M>> layers() { return layers; }
    @Override public M getModel() { return model; }

    @Override
    public void render(T entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, pose)).isCanceled()) return;
        pose.pushPose();
        float body = Mth.rotLerp(partial, entity.yBodyRotO, entity.yBodyRot);
        float headYaw = Mth.rotLerp(partial, entity.yHeadRotO, entity.yHeadRot) - body;
        float pitch = Mth.lerp(partial, entity.xRotO, entity.getXRot()), age = entity.tickCount + partial;
        pose.mulPose(Axis.YP.rotationDegrees(180 - body));
        pose.scale(-1, -1, 1);
        pose.translate(0, -1.5F, 0);
        // Limb swing and its amount are always 0 here, unlike Minecraft, which passes the walk
        // animation, so models stand still.
        model.setupAnim(entity, 0, 0, age, headYaw, pitch);
        boolean emf = model instanceof HumanoidModel<?> && ModList.get().isLoaded("entity_model_features");
        if (emf) EMFAnimationApi.animate(entity, (HumanoidModel<?>) model);
        // Hurt and dying mobs get no red overlay, unlike Minecraft, which derives the overlay from
        // hurt time and death.
        model.renderToBuffer(pose, buffers.getBuffer(model.renderType(getTextureLocation(entity))), light, OverlayTexture.NO_OVERLAY);
        for (RenderLayer<T, M> layer : layers) layer.render(pose, buffers, light, entity, 0, 0, partial, age, headYaw, pitch);
        if (emf) EMFAnimationApi.end();
        pose.popPose();
        super.render(entity, yaw, partial, pose, buffers, light);
        NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, pose));
    }
}
