// Stand-in for Minecraft's EntityRenderDispatcher: the renderer of each entity type and player skin, the
// camera they face, and the call that moves the pose to an entity before its renderer draws.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    public Camera camera;
    public final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
    public final Map<PlayerSkin.Model, PlayerRenderer> playerRenderers = new EnumMap<>(PlayerSkin.Model.class);

    public Quaternionf cameraOrientation() { return camera.rotation(); }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) return (EntityRenderer<? super T>) playerRenderers.get(player.getSkin().model());
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    public <E extends Entity> boolean shouldRender(E entity, Frustum frustum, double camX, double camY, double camZ) {
        return getRenderer(entity).shouldRender(entity, frustum, camX, camY, camZ);
    }

    /**
     * Only pushes the pose, translates and calls the renderer, unlike Minecraft, which also adds
     * the renderer's render offset and draws shadows, fire and debug hitboxes.
     */
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.pushPose();
        pose.translate(x, y, z);
        getRenderer(entity).render(entity, yaw, partial, pose, buffers, light);
        pose.popPose();
    }
}
