/*
 * Renders the shielding totem as a bobbing shield item plus, in a deferred pass, a dome of
 * translucent panels and glowing edge lines. render queues renderEffects through
 * ArtifactEffects.defer, then draws the item until the break has lasted chainTicks. renderEffects
 * calls the damage visuals in a fixed order: prepare, spill, the dome, then the damage overlay.
 * The dome reads entity.surface() as strips of three faces. While the entity is breaking, each
 * edge line is cut into short segments, and a segment is drawn only where damage reports the edge
 * intact.
 */
package dev.vellarex.client.shielding;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.vellarex.VellaRex;
import dev.vellarex.client.common.ArtifactEffects;
import dev.vellarex.shielding.ShieldShape;
import dev.vellarex.shielding.ShieldShape.Face;
import dev.vellarex.shielding.ShieldShape.Point;
import dev.vellarex.shielding.ShieldingTotemEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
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
import net.minecraft.world.phys.Vec3;

public final class ShieldingTotemRenderer extends EntityRenderer<ShieldingTotemEntity> {
    /**
     * Textured emissive type for the dome panels, handed to damage.panel.
     */
    private static final RenderType PANEL = RenderType.entityTranslucentEmissive(VellaRex.id("textures/effect/shield_panel.png"));
    /**
     * Plain white emissive type for the glow lines, tinted by vertex colour.
     */
    private static final RenderType GLOW = RenderType.entityTranslucentEmissive(VellaRex.id("textures/effect/shield_white.png"));

    private final ItemRenderer items;
    /**
     * Per-renderer damage state; prepare is called on it before any of its drawing calls each
     * frame.
     */
    private final ShieldDamageVisuals damage = new ShieldDamageVisuals();

    public ShieldingTotemRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        items = ctx.getItemRenderer();
        shadowRadius = 0.3F;
    }

    @Override
    public void render(ShieldingTotemEntity entity, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // Queued before the break check, so effects are still requested after the item stops
        // drawing. renderEffects returns early for inactive entities.
        ArtifactEffects.defer(pose, (p, b) -> renderEffects(entity, partial, p, b));
        // The item is hidden once the break has lasted chainTicks.
        if (entity.breakAge(partial) >= entity.chainTicks()) return;
        pose.pushPose();
        // Lifts the item by 0.5 and, while active, bobs it by ±0.012 at 0.1 rad per tick.
        pose.translate(0, 0.5 + (entity.isActive() ? Math.sin((entity.tickCount + partial) * 0.1) * 0.012 : 0), 0);
        pose.mulPose(Axis.YP.rotationDegrees(180 - yaw));
        ItemStack stack = VellaRex.SHIELD.get().getDefaultInstance();
        items.render(stack, ItemDisplayContext.NONE, false, pose, buffers, light,
                OverlayTexture.NO_OVERLAY, items.getModel(stack, entity.level(), null, entity.getId()));
        pose.popPose();
        super.render(entity, yaw, partial, pose, buffers, light);
    }

    private void renderEffects(ShieldingTotemEntity entity, float partial, PoseStack pose, MultiBufferSource buffers) {
        if (!entity.isActive()) return;
        // Called before every other damage call in this frame.
        damage.prepare(entity);
        damage.renderSpill(entity, partial, pose, buffers);
        // The dome stops at the same breakAge that hides the item, while the spill and overlay
        // still draw.
        if (entity.breakAge(partial) < entity.chainTicks()) {
            dome(entity, partial, pose, buffers);
        }
        damage.render(entity, partial, pose, buffers);
    }

    private void dome(ShieldingTotemEntity entity, float partial, PoseStack pose, MultiBufferSource buffers) {
        // While breaking, the flash uses full strength instead of the fading opacity.
        float flash = entity.isBreaking() ? 1.0F : entity.opacity(partial);
        float damaged = entity.damageFraction();
        // Damage brightens the dome, e.g. at damageFraction 0.5 an intact shield gets ×1.125 and a
        // breaking one ×1.05.
        flash *= 1.0F + damaged * (entity.isBreaking() ? 0.10F : 0.25F);
        // From 75% damage the brightness flickers with game time, within 0.6–1.0 normally and
        // 0.8–1.0 while breaking.
        if (damaged >= 0.75F) flash *= entity.isBreaking()
                ? 0.9F + 0.1F * (float) Math.sin((entity.level().getGameTime() + partial) * 2.7)
                : 0.8F + 0.2F * (float) Math.sin((entity.level().getGameTime() + partial) * 2.7);
        // Only a dome that is not breaking is capped at 1, so a breaking one can exceed it, e.g.
        // ×1.10 at full damage.
        if (!entity.isBreaking()) flash = Math.min(1.0F, flash);
        List<Face> surface = entity.surface();
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition().subtract(entity.position());
        VertexConsumer panels = buffers.getBuffer(PANEL);
        for (int i = 0; i < surface.size(); i++) {
            Face face = surface.get(i);
            // Tier 0 faces are drawn more opaque than the others.
            float alpha = flash * (face.tier() == 0 ? 0.85F : 0.65F);
            damage.panel(entity, i, partial, panels, pose, alpha);
        }
        VertexConsumer glow = buffers.getBuffer(GLOW);
        // Expects 48 strips of 3 faces each (bottom, top, brim), so 144 faces in total. Every 8
        // strips share one damage panel index, offset by +1 for top and +2 for brim. For example,
        // strip 17 uses faces 51–53 and panel 6.
        for (int strip = 0; strip < ShieldShape.COUNT; strip++) {
            int panel = strip / ShieldShape.SUBDIVISIONS * ShieldShape.PANELS_PER_SIDE;
            Face bottom = surface.get(strip * ShieldShape.PANELS_PER_SIDE), top = surface.get(strip * ShieldShape.PANELS_PER_SIDE + 1), brim = surface.get(strip * ShieldShape.PANELS_PER_SIDE + 2);
            // Three lines on the same a–d edge, from wide and faint to thin and bright, build a
            // soft halo around a bright core.
            domeLine(entity, panel, partial, glow, pose, bottom.a(), bottom.d(), camera, 0.140F, 1.0F, 0.48F, 0.08F, 0.16F * flash);
            domeLine(entity, panel, partial, glow, pose, bottom.a(), bottom.d(), camera, 0.065F, 1.0F, 0.72F, 0.26F, 0.40F * flash);
            domeLine(entity, panel, partial, glow, pose, bottom.a(), bottom.d(), camera, 0.019F, 1.0F, 0.95F, 0.70F, 0.95F * flash);
            // The b–c edge and the brim a–d edge each get a single thin line, and the brim uses
            // panel + 2 for its damage lookup.
            domeLine(entity, panel, partial, glow, pose, bottom.b(), bottom.c(), camera, 0.012F, 1.0F, 0.90F, 0.60F, 0.58F * flash);
            domeLine(entity, panel + 2, partial, glow, pose, brim.a(), brim.d(), camera, 0.015F, 1.0F, 0.94F, 0.73F, 0.73F * flash);
            // Only the first strip of each group of 8 draws the a–b edges of its bottom and top
            // faces.
            if (strip % ShieldShape.SUBDIVISIONS == 0) {
                domeLine(entity, panel, partial, glow, pose, bottom.a(), bottom.b(), camera, 0.012F, 1.0F, 0.89F, 0.56F, 0.60F * flash);
                domeLine(entity, panel + 1, partial, glow, pose, top.a(), top.b(), camera, 0.012F, 1.0F, 0.89F, 0.56F, 0.56F * flash);
            }
        }
    }

    /**
     * While breaking, the line is split into segments no longer than 0.35, and each segment is
     * drawn only if its midpoint is still intact. A length of 1.0 gives 3 segments of about 0.333.
     * A zero length still gives 1 segment.
     */
    private void domeLine(ShieldingTotemEntity entity, int panel, float partialTick, VertexConsumer consumer, PoseStack pose,
                          Point start, Point finish, Vec3 camera, float width, float red, float green, float blue, float alpha) {
        // A dome that is not breaking draws the line whole.
        if (!entity.isBreaking()) {
            line(consumer, pose, start, finish, camera, width, red, green, blue, alpha);
            return;
        }
        Point span = finish.sub(start);
        int segments = Math.max(1, (int) Math.ceil(Math.sqrt(span.dot(span)) / 0.35));
        for (int i = 0; i < segments; i++) {
            Point from = start.add(span.scale(i / (double) segments));
            Point to = start.add(span.scale((i + 1) / (double) segments));
            // Each segment's midpoint is checked against the damage panel passed for this line.
            if (damage.intactEdge(entity, panel, from.add(to).scale(0.5), partialTick)) {
                line(consumer, pose, from, to, camera, width, red, green, blue, alpha);
            }
        }
    }

    /**
     * Builds a camera-facing ribbon. side is perpendicular to both the line and the view
     * direction, and the quad extends width to each side, giving a total width of 2 × width.
     * Nothing is drawn when the line points at the camera or has zero length, since side then
     * vanishes.
     */
    private static void line(VertexConsumer consumer, PoseStack pose, Point start, Point end,
                             Vec3 camera, float width, float red, float green, float blue, float alpha) {
        Point axis = end.sub(start);
        Point view = new Point(camera.x, camera.y, camera.z).sub(start);
        Point side = axis.cross(view);
        double length = Math.sqrt(side.dot(side));
        if (length < 0.0000001) return;
        Point offset = side.scale(width / length);
        quad(consumer, pose, start.add(offset), end.add(offset), end.sub(offset), start.sub(offset),
                red, green, blue, alpha);
    }

    /**
     * Corners go around the quad with UVs (0,0), (0,1), (1,1), (1,0), covering the texture once.
     */
    private static void quad(VertexConsumer consumer, PoseStack pose, Point a, Point b, Point c, Point d,
                             float red, float green, float blue, float alpha) {
        vertex(consumer, pose, a, 0, 0, red, green, blue, alpha);
        vertex(consumer, pose, b, 0, 1, red, green, blue, alpha);
        vertex(consumer, pose, c, 1, 1, red, green, blue, alpha);
        vertex(consumer, pose, d, 1, 0, red, green, blue, alpha);
    }

    private static void vertex(VertexConsumer consumer, PoseStack pose, Point point, float u, float v,
                               float red, float green, float blue, float alpha) {
        // 15728880 is the packed maximum block and sky light, so every line is full-bright. Every
        // vertex also gets the same fixed upward normal.
        consumer.addVertex(pose.last(), (float) point.x(), (float) point.y(), (float) point.z())
                .setColor(red, green, blue, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880)
                .setNormal(pose.last(), 0.0F, 1.0F, 0.0F);
    }

    @Override
    public boolean shouldRender(ShieldingTotemEntity entity, Frustum frustum, double x, double y, double z) {
        // The box is widened by radius + 4 sideways and height + 2 vertically, so the effects
        // still draw when the entity's own box is off-screen.
        return entity.shouldRender(x, y, z)
                && frustum.isVisible(entity.getBoundingBox().inflate(entity.radius() + 4, entity.height() + 2,
                entity.radius() + 4));
    }

    @Override
    public ResourceLocation getTextureLocation(ShieldingTotemEntity entity) {
        // The block atlas is returned for the base renderer; the dome and lines take their
        // textures from their own render types.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
