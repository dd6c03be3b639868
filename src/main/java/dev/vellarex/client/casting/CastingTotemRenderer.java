/*
 * Renders the casting totem entity as an item model hovering above its position, along with ground
 * decals and camera-facing flashes that are handed to ArtifactEffects to draw later. Both render
 * and renderEffects rebuild the same animation frame from the entity's animation age and duration.
 * render then places, spins and lights the item and queues renderEffects with a snapshot of the
 * current pose. renderEffects picks one of three states. An active totem whose age has reached its
 * duration plays the expiry sequence. An inactive totem draws nothing. Otherwise the active circle
 * is drawn, either as intro frames or as steady layers, with rune glyphs along three triangle
 * edges.
 */
package dev.vellarex.client.casting;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.vellarex.VellaRex;
import dev.vellarex.casting.CastingAnimation;
import dev.vellarex.casting.CastingTotemEntity;
import dev.vellarex.client.common.ArtifactEffects;
import dev.vellarex.client.common.GroundAura;

import java.util.Locale;
import java.util.stream.IntStream;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class CastingTotemRenderer extends EntityRenderer<CastingTotemEntity> {
  private final ItemRenderer items;
  private final GroundAura ground = new GroundAura(.55F);

  private static RenderType light(String name) {
    return CastingRenderTypes.glow(name);
  }

  private static final RenderType GLOW = light("glow");
  private static final RenderType CIRCLE = light("circle");
  private static final RenderType TRIANGLE = light("triangle");
  private static final RenderType SWEEP = light("sweep");
  private static final RenderType CIRCLE_HALO = light("circle_halo");
  private static final RenderType TRIANGLE_HALO = light("triangle_halo");

  /**
   * Builds count render types named stem_00 up to stem_(count-1), so frames("edge", 24) yields
   * edge_00 through edge_23, which callers index by an animation step.
   */
  private static RenderType[] frames(String stem, int count) {
    return IntStream.range(0, count).mapToObj(i -> light(String.format(Locale.ROOT, stem + "_%02d", i))).toArray(RenderType[]::new);
  }

  private static final RenderType[] EDGES = frames("edge", 24);
  private static final RenderType[] INTRO = frames("intro", 24);
  private static final RenderType[] INTRO_HALO = frames("intro_halo", 24);
  private static final RenderType[] RUNES = IntStream.range(0, 6)
      .mapToObj(i -> CastingRenderTypes.crisp(String.format(Locale.ROOT, "rune_%02d", i)))
      .toArray(RenderType[]::new);

  private static final RenderType[] RUNE_HALOS = IntStream.range(0, 6)
      .mapToObj(i -> light(String.format(Locale.ROOT, "rune_%02d_halo", i)))
      .toArray(RenderType[]::new);

  private static final RenderType[] EXPIRY_WAVE = frames("expiry_wave", 8);
  private static final RenderType EXPIRY_TRIANGLE = light("expiry_triangle");

  private static final RenderType EXPIRY_FLASH = light("expiry_flash");

  public CastingTotemRenderer(EntityRendererProvider.Context context) {
    super(context);
    items = context.getItemRenderer();
    shadowRadius = .25F;
  }

  @Override
  public void render(CastingTotemEntity e, float yaw, float partial, PoseStack pose, MultiBufferSource buffers,
      int light) {
    float age = e.animationAge(partial);
    var frame = CastingAnimation.at(age, e.durationTicks());
    // Ending needs the totem to be active, so an inactive totem never enters the expiry sequence,
    // however old it is.
    boolean ending = e.isActive() && age >= e.durationTicks();
    var end = CastingAnimation.ending(age, e.durationTicks());
    // Ground and billboard effects are not drawn here; the pose is captured now and the effect
    // runs when ArtifactEffects flushes its queue.
    ArtifactEffects.defer(pose, (latePose, lateBuffers) -> renderEffects(e, partial, latePose, lateBuffers));

    pose.pushPose();
    // The model sits .51 above the entity origin, and the animated hop is added only while active.
    pose.translate(0, .51 + (e.isActive() ? frame.hop() : 0), 0);
    if (ending) {
      pose.scale(end.modelScale(), end.modelScale(), end.modelScale());
    }
    // Active totems take their spin from the animation rotation times 10 degrees; inactive ones
    // turn a steady 15 degrees per tick of tickCount.
    pose.mulPose(
        com.mojang.math.Axis.YP.rotationDegrees(180 - yaw + (e.isActive() ? frame.rotation() * 10 : e.tickCount * 15)));
    if (!e.isActive()) {
      // The 18 degree roll is applied only while inactive.
      pose.mulPose(com.mojang.math.Axis.ZP.rotationDegrees(18));
    }

    ItemStack stack = VellaRex.CASTING.get().getDefaultInstance();
    // Active totems are drawn at full brightness (0xF000F0) instead of the world light.
    items.render(stack, ItemDisplayContext.NONE, false, pose, buffers, e.isActive() ? 0xF000F0 : light,
        OverlayTexture.NO_OVERLAY, items.getModel(stack, e.level(), null, e.getId()));
    pose.popPose();
    super.render(e, yaw, partial, pose, buffers, light);
  }

  private void renderEffects(CastingTotemEntity e, float partial, PoseStack pose, MultiBufferSource buffers) {
    float age = e.animationAge(partial);
    float orbit = age * .006F;
    var frame = CastingAnimation.at(age, e.durationTicks());
    boolean ending = e.isActive() && age >= e.durationTicks();
    var end = CastingAnimation.ending(age, e.durationTicks());

    if (ending) {
      // t is the time past the duration and selects the expiry wave frame; the clamp holds it to
      // 0..7, so t = 9.3 uses frame 7.
      float t = age - e.durationTicks();
      float outline = end.outlineAlpha();
      ground.layer(e, partial, pose, buffers, CIRCLE_HALO, orbit, outline, .002F);
      ground.layer(e, partial, pose, buffers, TRIANGLE_HALO, orbit, outline, .004F);
      ground.layer(e, partial, pose, buffers, CIRCLE, orbit, outline, .006F);
      ground.layer(e, partial, pose, buffers, TRIANGLE, orbit, outline, .008F);

      ground.layer(e, partial, pose, buffers, EXPIRY_WAVE[Math.clamp((int) t, 0, 7)], 0,
          end.ringAlpha(), .025F, end.ringScale());
      ground.layer(e, partial, pose, buffers, GLOW, 0, end.flash(), .027F, .70F);

      billboard(pose, buffers, EXPIRY_FLASH, 2.5F, end.flash(), .65F);
      billboard(pose, buffers, EXPIRY_TRIANGLE, 1.4F, end.triangleAlpha(), .65F);
      return;
    }

    // Inactive totems have no ground effects at all.
    if (!e.isActive()) {
      return;
    }

    float opacity = frame.opacity();
    float turn = frame.rotation() + orbit;
    float scale = frame.scale();

    // The glow's scale has a floor of .20, so it stays visible while the circle's own scale is
    // still near zero.
    ground.layer(e, partial, pose, buffers, GLOW, 0, .42F * opacity, 0, Math.max(.20F, scale));
    ground.layer(e, partial, pose, buffers, GLOW, 0, frame.flash() * .95F * opacity, .001F, Math.max(.20F, scale));

    if (frame.stroke() < .999F) {
      // Maps stroke .12..1 onto intro frames 0..23; stroke .56 gives (.44 / .88) * 23 = 11.5,
      // which becomes frame 11, and strokes below .12 clamp to frame 0.
      int i = Math.clamp((int) ((frame.stroke() - .12F) / .88F * 23), 0, 23);
      ground.layer(e, partial, pose, buffers, INTRO_HALO[i], turn, opacity, .002F, scale);
      ground.layer(e, partial, pose, buffers, INTRO[i], turn, opacity, .004F, scale);
    } else {
      // Once the stroke is complete, the static circle and triangle layers replace the intro
      // frames.
      ground.layer(e, partial, pose, buffers, CIRCLE_HALO, turn, opacity * .90F, .002F, scale);
      ground.layer(e, partial, pose, buffers, TRIANGLE_HALO, turn, opacity * .90F, .004F, scale);
      ground.layer(e, partial, pose, buffers, CIRCLE, turn, opacity, .006F, scale);
      ground.layer(e, partial, pose, buffers, TRIANGLE, turn, opacity, .008F, scale);
      // The sweep turns faster than the other layers because of the extra age * .038.
      ground.layer(e, partial, pose, buffers, SWEEP, turn + age * .038F, opacity, .010F, scale);
      // The edge animation advances one frame every 2 ticks of age and wraps at 24, so age 50
      // shows frame 25 % 24 = 1.
      ground.layer(e, partial, pose, buffers, EDGES[(int) age / 2 % 24], turn, opacity, .012F,
          scale);
    }

    // Each pass handles one side of a triangle inscribed in the circle of radius radius * scale,
    // with corners 120 degrees apart starting at PI + turn.
    for (int edge = 0; edge < 3; edge++) {
      double a = Math.PI + edge * Math.PI * 2 / 3 + turn, b = a + Math.PI * 2 / 3;
      double ax = Math.cos(a) * e.radius() * scale, az = Math.sin(a) * e.radius() * scale;
      double bx = Math.cos(b) * e.radius() * scale, bz = Math.sin(b) * e.radius() * scale;
      double length = Math.hypot(bx - ax, bz - az);
      // t is the unit direction along the edge; n is that direction turned 90 degrees, used to
      // push glyphs off the line.
      double tx = (bx - ax) / length, tz = (bz - az) / length;
      double nx = tz, nz = -tx;
      float size = e.radius() * .21F * scale;
      for (int row = 0; row < 2; row++) {
        for (int letter = 0; letter < 4; letter++) {
          // The row flipped to the other side (row 1) follows firstGlyphs, while row 0 follows
          // otherGlyphs.
          float reveal = row == 1 ? frame.firstGlyphs() : frame.otherGlyphs();
          // Four letters centered on the edge midpoint, at offsets of -1.5, -.5, .5 and 1.5 times
          // .95 * size.
          double along = (letter - 1.5) * size * .95;
          // Row 0 sits on the side n points to and row 1 on the opposite side, each .65 * size
          // from the edge.
          int sign = row == 0 ? 1 : -1;
          // Spreads the six runes across positions; edge 1, row 1, letter 2 gives (5 + 7 + 2) % 6
          // = 2.
          int index = ((edge * 5 + row * 7 + letter) % 6);
          double cx = e.getX() + (ax + bx) / 2 + tx * along + nx * sign * size * .65;
          double cz = e.getZ() + (az + bz) / 2 + tz * along + nz * sign * size * .65;
          float angle = (float) Math.atan2(nx * sign, nz * sign);
          ground.glyph(e, partial, pose, buffers, RUNE_HALOS[index], angle, cx, cz, size * 2, reveal * opacity * (row == 1 ? 2.10F : 1.50F),
              .014F);
          // Row 1 gets a second halo pass at .75 strength on top of the first.
          if (row == 1) {
            ground.glyph(e, partial, pose, buffers, RUNE_HALOS[index], angle, cx, cz, size * 2, reveal * opacity * .75F, .014F);
          }
          ground.glyph(e, partial, pose, buffers, RUNES[index], angle, cx, cz, size, reveal * opacity * (row == 1 ? 1.25F : 1), .016F);
        }
      }
    }
  }

  /**
   * Draws a square of side size, centered height above the pose origin and turned to face the
   * camera; alpha is scaled by .55 and the quad is skipped when the result is zero or below.
   */
  private void billboard(PoseStack pose, MultiBufferSource buffers, RenderType type, float size, float alpha,
      float height) {
    alpha *= .55F;
    if (alpha <= 0) {
      return;
    }
    pose.pushPose();
    pose.translate(0, height, 0);
    pose.mulPose(entityRenderDispatcher.cameraOrientation());
    VertexConsumer v = buffers.getBuffer(type);
    float s = size / 2;
    // Texture v is 1 at the bottom corners and 0 at the top, so the image is not upside down.
    point(v, pose, -s, -s, 0, 1, alpha);
    point(v, pose, s, -s, 1, 1, alpha);
    point(v, pose, s, s, 1, 0, alpha);
    point(v, pose, -s, s, 0, 0, alpha);
    pose.popPose();
  }

  /**
   * Emits one full-bright vertex facing +z in the billboard's local space, with alpha clamped to
   * 0..1.
   */
  private static void point(VertexConsumer v, PoseStack pose, float x, float y, float u, float w, float alpha) {
    v.addVertex(pose.last().pose(), x, y, 0).setColor(1, 1, 1, Math.clamp(alpha, 0, 1)).setUv(u, w)
        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(pose.last(), 0, 0, 1);
  }

  @Override
  public boolean shouldRender(CastingTotemEntity e, net.minecraft.client.renderer.culling.Frustum f, double x, double y,
      double z) {
    // When active, the culling box is widened horizontally by 1.18 times the radius so the ground
    // circle is not culled while the entity's own box is off screen.
    return e.shouldRender(x, y, z)
        && f.isVisible(e.getBoundingBox().inflate(e.isActive() ? e.radius() * 1.18 : .5, 2.5, e.isActive() ? e.radius() * 1.18 : .5));
  }

  @Override
  public ResourceLocation getTextureLocation(CastingTotemEntity e) {
    // Only the block atlas is reported; the item model is drawn through ItemRenderer with its own
    // textures.
    return TextureAtlas.LOCATION_BLOCKS;
  }
}
