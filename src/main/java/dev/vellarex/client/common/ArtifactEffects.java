/*
 * Collects effects queued during a frame and draws them in one batch after the level is finished.
 * defer stores a pose snapshot and a callback. At AFTER_SKY the queue is reset. At AFTER_LEVEL the
 * model-view matrix is saved, each artifact family's final render is queued when it has visuals,
 * and the queue is flushed unless a Distant Horizons pass is still running. In that case
 * distantHorizonsFinished flushes, and the pre-HUD hook is the fallback. flush restores the
 * model-view and framebuffer bindings and empties the queue even when an effect throws.
 */
package dev.vellarex.client.common;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import dev.vellarex.client.harvester.HarvesterEffects;
import dev.vellarex.client.horn.WindHornEffects;
import dev.vellarex.client.lightning.LightningEffects;
import dev.vellarex.client.mushroom.MushroomEffects;
import dev.vellarex.client.souls.SoulEffects;
import dev.vellarex.harvester.HarvesterPulse;
import dev.vellarex.horn.WindHornPulse;
import dev.vellarex.lightning.LightningPulse;
import dev.vellarex.mushroom.MushroomPulse;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

@EventBusSubscriber(modid = "dungeons_totems", value = Dist.CLIENT)
public final class ArtifactEffects {
  /**
   * A single immediate buffer with a 65,536 byte builder is shared by every deferred effect and
   * drawn in one endBatch at the end of flush.
   */
  private static final MultiBufferSource.BufferSource BUFFERS = MultiBufferSource
      .immediate(new ByteBufferBuilder(65_536));

  public static MultiBufferSource.BufferSource buffers() {
    return BUFFERS;
  }

  /**
   * Runs in insertion order: effects deferred during entity rendering come before the family
   * renders added at AFTER_LEVEL.
   */
  private static final List<Runnable> PENDING = new ArrayList<>();
  private static final Matrix4f MODEL_VIEW = new Matrix4f();
  /**
   * Zero means the extra framebuffer has not been created yet; bindTarget creates it lazily and
   * logout deletes it.
   */
  private static int fabulousFramebuffer;
  private static boolean worldFinished, distantHorizonsRendering, missingHookLogged;

  /**
   * The matrices are copied into a new stack because the caller keeps popping and changing its own
   * stack before the effect runs.
   */
  public static void defer(PoseStack source, BiConsumer<PoseStack, MultiBufferSource> effect) {
    PoseStack pose = new PoseStack();
    pose.last().pose().set(source.last().pose());
    pose.last().normal().set(source.last().normal());
    PENDING.add(() -> effect.accept(pose, BUFFERS));
  }

  public static void distantHorizonsStarted() {
    distantHorizonsRendering = true;
  }

  public static void distantHorizonsFinished() {
    distantHorizonsRendering = false;
    // If AFTER_LEVEL already ran while Distant Horizons was busy, the held queue is drawn now.
    if (worldFinished) {
      flush();
    }
  }

  @SubscribeEvent
  public static void render(RenderLevelStageEvent event) {
    // Start of a new frame: anything left from the previous frame is dropped.
    if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
      PENDING.clear();
      worldFinished = false;
      distantHorizonsRendering = false;
    }

    if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
      return;
    }

    // Stored because flush may run later, outside this event, and needs this frame's view matrix.
    MODEL_VIEW.set(event.getModelViewMatrix());
    if (Minecraft.getInstance().level != null && !WindHornPulse.visuals(Minecraft.getInstance().level).isEmpty()) {
      PENDING.add(() -> WindHornEffects.renderFinal(event));
    }
    if (Minecraft.getInstance().level != null && !HarvesterPulse.visuals(Minecraft.getInstance().level).isEmpty()) {
      PENDING.add(() -> HarvesterEffects.renderFinal(event));
    }
    if (Minecraft.getInstance().level != null && !LightningPulse.visuals(Minecraft.getInstance().level).isEmpty()) {
      PENDING.add(() -> LightningEffects.renderFinal(event));
    }
    if (Minecraft.getInstance().level != null && !MushroomPulse.pulses(Minecraft.getInstance().level).isEmpty()) {
      PENDING.add(() -> MushroomEffects.renderFinal(event));
    }
    if (SoulEffects.hasOrbs()) {
      PENDING.add(() -> SoulEffects.renderFinal(event));
    }
    worldFinished = true;
    if (!distantHorizonsRendering) {
      flush();
    }
  }

  public static void finishWorld() {
    if (!worldFinished || PENDING.isEmpty()) {
      return;
    }
    // The warning is written only the first time; the flag is never reset.
    if (!missingHookLogged) {
      missingHookLogged = true;
      LogUtils.getLogger()
          .warn(
              "Distant Horizons did not finish before the final world stage; rendering artifact effects at the normal stage");
    }
    flush();
    distantHorizonsRendering = false;
  }

  // The world is drawn by the time the HUD starts: the fallback runs there once a frame.
  @SubscribeEvent
  public static void beforeHud(RenderGuiEvent.Pre event) {
    finishWorld();
  }

  private static void flush() {
    if (PENDING.isEmpty()) {
      return;
    }
    // The current bindings are saved so the finally block can put them back after drawing into
    // another target.
    int previousDraw = GL30.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
    int previousRead = GL30.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
    Matrix4fStack modelView = RenderSystem.getModelViewStack();
    modelView.pushMatrix();
    try {
      modelView.set(MODEL_VIEW);
      RenderSystem.applyModelViewMatrix();
      bindTarget();
      for (Runnable effect : PENDING) {
        effect.run();
      }
      BUFFERS.endBatch();
    } finally {
      modelView.popMatrix();
      RenderSystem.applyModelViewMatrix();
      GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDraw);
      GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousRead);
      PENDING.clear();
    }
  }

  // With a translucent target present, draw into the main color texture using that target's depth.
  private static void bindTarget() {
    Minecraft mc = Minecraft.getInstance();
    RenderTarget main = mc.getMainRenderTarget();
    RenderTarget translucent = mc.levelRenderer.getTranslucentTarget();
    // Without a translucent target, effects go straight to the main target, and bindWrite(false)
    // leaves the viewport as it is.
    if (translucent == null) {
      main.bindWrite(false);
      return;
    }
    if (fabulousFramebuffer == 0) {
      fabulousFramebuffer = GlStateManager.glGenFramebuffers();
    }
    GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, fabulousFramebuffer);
    // The main color texture and the translucent target's depth texture are attached to a private
    // framebuffer, so effects are tested against translucent depth.
    GL30.glFramebufferTexture2D(
        GL30.GL_FRAMEBUFFER,
        GL30.GL_COLOR_ATTACHMENT0,
        GL11.GL_TEXTURE_2D,
        main.getColorTextureId(),
        0);
    GL30.glFramebufferTexture2D(
        GL30.GL_FRAMEBUFFER,
        GL30.GL_DEPTH_ATTACHMENT,
        GL11.GL_TEXTURE_2D,
        translucent.getDepthTextureId(),
        0);
    // An incomplete attachment throws, and flush still restores the bindings in its finally block.
    if (GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE) {
      throw new IllegalStateException("Incomplete artifact framebuffer");
    }
  }

  @SubscribeEvent
  public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
    // Leaving the server drops queued work and flags and frees the GL framebuffer so a later
    // session creates a new one.
    PENDING.clear();
    worldFinished = false;
    distantHorizonsRendering = false;
    if (fabulousFramebuffer != 0) {
      GlStateManager._glDeleteFramebuffers(fabulousFramebuffer);
      fabulousFramebuffer = 0;
    }
  }

  private ArtifactEffects() {
  }
}
