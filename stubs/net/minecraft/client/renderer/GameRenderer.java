// Stand-in for Minecraft's GameRenderer: one frame. It sets up the camera (posting ViewportEvent's
// camera angles), renders the level, then in first person the hands (RenderHandEvent per hand, the bare
// arm with RenderArmEvent), then the HUD between RenderGuiEvent.Pre and Post with the hotbar's items.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.HostFrame;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.HostLog;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() { return mainCamera; }

    public void render(float partial) {
        Minecraft mc = Minecraft.getInstance();
        mc.getTimer().set(partial);
        CameraType view = mc.options.getCameraType();
        mainCamera.setup(mc.getCameraEntity(), !view.isFirstPerson(), view.isMirrored(), partial);
        var angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(partial, mainCamera.getYRot(), mainCamera.getXRot(), 0));
        mainCamera.setRotation(angles.getYaw(), angles.getPitch());
        mainCamera.roll(angles.getRoll());
        HostFrame.begin(mainCamera.getPosition());
        HostFrame.note("frame", String.format(Locale.ROOT, "%s camera at %s yaw %.2f pitch %.2f roll %.2f, partial tick %.2f", view.name().toLowerCase(Locale.ROOT),
                HostLog.pos(mainCamera.getPosition().x, mainCamera.getPosition().y, mainCamera.getPosition().z), angles.getYaw(), angles.getPitch(), angles.getRoll(), partial));
        // The field of view is fixed at 70 degrees and the far plane at 256, whereas Minecraft
        // takes the field of view from options and the far plane from render distance.
        Matrix4f projection = new Matrix4f().perspective(70 * Mth.DEG_TO_RAD, (float) mc.getWindow().getWidth() / mc.getWindow().getHeight(), 0.05F, 256);
        RenderSystem.setProjectionMatrix(projection);
        mc.levelRenderer.renderLevel(mc.getTimer(), mainCamera, new Matrix4f().rotation(new Quaternionf(mainCamera.rotation()).conjugate()), projection);
        // Unlike Minecraft, this stub draws hands even when the HUD is hidden or the player is in
        // spectator mode.
        if (!mainCamera.isDetached() && mc.player != null) renderHands(mc, mc.player, partial);
        renderGui(mc);
    }

    private static void renderHands(Minecraft mc, LocalPlayer player, float partial) {
        MultiBufferSource.BufferSource buffers = mc.levelRenderer.bufferSource();
        HostFrame.viewSpace(true);
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (hand == InteractionHand.OFF_HAND && stack.isEmpty()) continue;
            HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
            float side = arm == HumanoidArm.RIGHT ? 1 : -1;
            PoseStack pose = new PoseStack();
            String drawn;
            if (NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, pose, buffers, LevelRenderer.LIGHT, partial)).isCanceled()) drawn = "cancelled";
            else if (stack.isEmpty()) {
                drawn = "arm";
                // Unlike Minecraft, this stub draws the bare arm even for an invisible player.
                if (!NeoForge.EVENT_BUS.post(new RenderArmEvent(pose, buffers, player, arm)).isCanceled()) {
                    PlayerRenderer renderer = (PlayerRenderer) mc.getEntityRenderDispatcher().getRenderer(player);
                    // This stub uses fixed offsets, without Minecraft's equip, swing and bobbing
                    // motion.
                    pose.translate(side * 0.64F, -0.6F, -0.72F);
                    if (arm == HumanoidArm.RIGHT) renderer.renderRightHand(pose, buffers, LevelRenderer.LIGHT, player);
                    else renderer.renderLeftHand(pose, buffers, LevelRenderer.LIGHT, player);
                } else drawn = "arm cancelled";
            } else {
                drawn = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
                pose.translate(side * 0.56F, -0.52F, -0.72F);
                mc.getItemRenderer().renderStatic(stack, arm == HumanoidArm.RIGHT ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                        : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, LevelRenderer.LIGHT, OverlayTexture.NO_OVERLAY, pose, buffers, player.level(), player.getId());
            }
            buffers.endBatch();
            HostFrame.note("frame", "hand " + hand.name().toLowerCase(Locale.ROOT) + ": " + drawn);
        }
        HostFrame.viewSpace(false);
    }

    private static void renderGui(Minecraft mc) {
        GuiGraphics g = new GuiGraphics(mc);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(g, mc.getTimer()));
        // Only the hotbar's stacks are drawn, while Minecraft's HUD also draws the hotbar texture,
        // the selection, health, the crosshair and more.
        if (mc.player != null && !mc.options.hideGui)
            for (int slot = 0; slot < 9; slot++) {
                ItemStack stack = mc.player.getInventory().items.get(slot);
                int x = g.guiWidth() / 2 - 88 + slot * 20, y = g.guiHeight() - 19;
                if (stack.isEmpty()) continue;
                g.renderItem(stack, x, y);
                g.renderItemDecorations(mc.font, stack, x, y);
            }
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g, mc.getTimer()));
        g.flush();
    }
}
