// Stand-in for Minecraft's LevelRenderer: one frame of the level from the camera. It posts the level
// stages the mod listens to (after sky, after entities, after level) around the entities, each drawn
// by its renderer when in range and in view, and hands each batch to the frame record. With Distant
// Horizons present, its LOD render is set up after the sky and drawn once the level is done.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.seibel.distanthorizons.api.methods.events.DhApiEventRegister;

import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.HostFrame;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

public class LevelRenderer {
    /** Full sky light and block light: the host's level is always lit. */
    public static final int LIGHT = 0xF000F0;
    private final MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();

    /** Null: the host renders without Fabulous graphics, so there is no separate translucent target. */
    public RenderTarget getTranslucentTarget() { return null; }
    public MultiBufferSource.BufferSource bufferSource() { return buffers; }

    public void renderLevel(DeltaTracker delta, Camera camera, Matrix4f modelView, Matrix4f projection) {
        Minecraft mc = Minecraft.getInstance();
        float partial = delta.getGameTimeDeltaPartialTick(false);
        Vec3 cam = camera.getPosition();
        Frustum frustum = new Frustum(modelView, projection);
        frustum.prepare(cam.x, cam.y, cam.z);
        RenderSystem.getModelViewStack().pushMatrix().set(modelView);
        RenderSystem.applyModelViewMatrix();
        stage(RenderLevelStageEvent.Stage.AFTER_SKY, modelView, delta, camera);
        boolean dh = ModList.get().isLoaded("distanthorizons");
        if (dh) DhApiEventRegister.renderSetup();
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        dispatcher.camera = camera;
        PoseStack pose = new PoseStack();
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e == camera.getEntity() && !camera.isDetached() || dispatcher.getRenderer(e) == null) continue;
            if (!dispatcher.shouldRender(e, frustum, cam.x, cam.y, cam.z)) { HostFrame.note("frame", "entity " + e + " culled"); continue; }
            dispatcher.render(e, Mth.lerp(partial, e.xOld, e.getX()) - cam.x, Mth.lerp(partial, e.yOld, e.getY()) - cam.y,
                    Mth.lerp(partial, e.zOld, e.getZ()) - cam.z, Mth.lerp(partial, e.yRotO, e.getYRot()), partial, pose, buffers, LIGHT);
            HostFrame.note("frame", "entity " + e + " " + describe(dispatcher.getRenderer(e)));
        }
        buffers.endBatch();
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, modelView, delta, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, modelView, delta, camera);
        if (dh) DhApiEventRegister.render();
        RenderSystem.getModelViewStack().popMatrix();
        RenderSystem.applyModelViewMatrix();
    }

    private static String describe(EntityRenderer<?> renderer) {
        String out = renderer.getClass().getSimpleName();
        if (renderer instanceof LivingEntityRenderer<?, ?> living) {
            out += " layers [" + living.layers().stream().map(l -> l.getClass().getSimpleName()).collect(Collectors.joining(", ")) + "]";
            if (living.getModel() instanceof HumanoidModel<?> h) out += String.format(Locale.ROOT, " arms right %s (%.2f, %.2f, %.2f) left %s (%.2f, %.2f, %.2f)",
                    h.rightArmPose, h.rightArm.xRot, h.rightArm.yRot, h.rightArm.zRot, h.leftArmPose, h.leftArm.xRot, h.leftArm.yRot, h.leftArm.zRot);
        }
        return out;
    }

    private void stage(RenderLevelStageEvent.Stage stage, Matrix4f modelView, DeltaTracker delta, Camera camera) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), modelView, delta, camera));
        buffers.endBatch();
        HostFrame.note("frame", "stage " + stage);
    }
}
