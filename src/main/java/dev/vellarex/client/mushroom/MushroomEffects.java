/*
 * Drives the mushroom effect's client visuals from the world's MushroomPulse list: a shell over
 * the first-person arm, a screen-edge vignette and footprint prints on the ground. The arm shell
 * and vignette both use age, which times the player's kind 0 pulse, and the shared MushroomVisuals
 * curves. renderFinal takes kind 1 pulses, fades each by its age and by how many newer prints its
 * player has, and builds its ground mesh once through sample. Meshes are cached per pulse in
 * MESHES, so block changes after the first draw do not reshape a print.
 */
package dev.vellarex.client.mushroom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.vellarex.VellaRex;
import dev.vellarex.client.common.ArtifactEffects;
import dev.vellarex.mushroom.MushroomPulse;
import dev.vellarex.mushroom.MushroomVisuals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/** First-person arm shell, vignette, and the stepped footprint print. */
@EventBusSubscriber(modid = "dungeons_totems", value = Dist.CLIENT)
public final class MushroomEffects {
    /**
     * A footprint corner: world x and z plus the texture coordinate that goes with it.
     */
    private record Point(double x, double z, float u, float v) {
        /**
         * Linear interpolation of position and uv; t = 0 gives this point and t = 1 gives b.
         */
        Point blend(Point b, double t) {
            return new Point(x + (b.x - x) * t, z + (b.z - z) * t,
                    (float) (u + (b.u - u) * t), (float) (v + (b.v - v) * t));
        }
    }

    /**
     * One clipped polygon of a print, drawn flat at world height y.
     */
    private record Patch(List<Point> points, double y) {
    }

    /**
     * Weak keys let a cached mesh go once its pulse is no longer referenced elsewhere; the map is
     * also cleared whenever there is no level.
     */
    private static final Map<MushroomPulse, List<Patch>> MESHES = new WeakHashMap<>();
    private static final RenderType PRINT = RenderType.entityTranslucentEmissive(
            VellaRex.id("textures/effect/mushroom_footprint.png"));
    /**
     * Built lazily on the first arm render and then reused, one model per arm width.
     */
    private static PlayerModel<AbstractClientPlayer> wideArm;
    private static PlayerModel<AbstractClientPlayer> slimArm;

    /**
     * Ticks since the player's first matching kind 0 pulse began, plus the partial tick; -1 when
     * there is no level or no such pulse, which callers pass to MushroomVisuals.alpha.
     */
    public static double age(AbstractClientPlayer player, float partial) {
        if (player.level() == null) return -1;
        for (var pulse : MushroomPulse.pulses(player.level()))
            if (pulse.kind() == 0 && pulse.player().equals(player.getUUID()))
                return player.level().getGameTime() - pulse.start() + partial;
        return -1;
    }

    /** Draws the translucent shell over the first-person arm. */
    @SubscribeEvent
    public static void arm(RenderArmEvent event) {
        var mc = Minecraft.getInstance();
        double age = age(event.getPlayer(), mc.getTimer().getGameTimeDeltaPartialTick(false));
        // Nothing is drawn while the curve gives no opacity, which covers the -1 from age.
        if (MushroomVisuals.alpha(age) <= 0 || event.getPlayer().isInvisible()) return;

        boolean slim = event.getPlayer().getSkin().model() == PlayerSkin.Model.SLIM;
        if (wideArm == null) {
            wideArm = MushroomShellLayer.model(false);
            slimArm = MushroomShellLayer.model(true);
        }
        var model = slim ? slimArm : wideArm;
        var part = event.getArm() == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        // The model is shared across frames, so the chosen arm is returned to its rest pose before
        // it is captured.
        part.resetPose();

        // The capture keeps posed vertices under the current matrix, and its heights are measured
        // back in that matrix's space.
        ShellMesh mesh = new ShellMesh(event.getPoseStack().last().pose());
        part.render(event.getPoseStack(), mesh, 15728880, OverlayTexture.NO_OVERLAY);
        // The captured quads are clipped to the visible height band and written to the shell
        // render type.
        mesh.draw(event.getMultiBufferSource().getBuffer(MushroomShellLayer.SHELL),
                MushroomVisuals.bottom(age), MushroomVisuals.top(age), MushroomVisuals.alpha(age));
    }

    /** Violet rim around the screen edges while the shell is visible. */
    @SubscribeEvent
    public static void vignette(RenderGuiEvent.Post event) {
        var mc = Minecraft.getInstance();
        if (mc.player == null || !mc.options.getCameraType().isFirstPerson()) return;
        double age = age(mc.player, event.getPartialTick().getGameTimeDeltaPartialTick(false));
        float strength = MushroomVisuals.alpha(age) * 0.24F;
        if (strength <= 0) return;

        var g = event.getGuiGraphics();
        int w = g.guiWidth(), h = g.guiHeight();
        // Ring count is an eighth of the smaller screen side, so a 480-pixel-high screen gets 60
        // one-pixel rings.
        int size = Math.min(w, h) / 8;
        for (int i = 0; i < size; i++) {
            // Opacity falls off with the square of the ring's depth: at full alpha strength is
            // 0.24, giving 61 at the outer ring and 15 halfway in.
            int alpha = (int) (255 * strength * (1 - (float) i / size) * (1 - (float) i / size));
            int color = (alpha << 24) | 0x00A23BD4;
            // Each ring is a one-pixel frame: top and bottom rows span the full width, and the two
            // side columns stop one pixel short so the corners are not filled twice.
            g.fill(i, i, w - i, i + 1, color);
            g.fill(i, h - i - 1, w - i, h - i, color);
            g.fill(i, i + 1, i + 1, h - i - 1, color);
            g.fill(w - i - 1, i + 1, w - i, h - i - 1, color);
        }
    }

    /** Footprint quads clipped to the block surfaces they land on. */
    public static void renderFinal(RenderLevelStageEvent event) {
        var mc = Minecraft.getInstance();
        if (mc.level == null) {
            MESHES.clear();
            return;
        }
        var pulses = MushroomPulse.pulses(mc.level);
        // Drops pulses past their lifetime, ENCASE_TICKS for kind 0 and PRINT_TICKS for every
        // other kind.
        pulses.removeIf(pulse -> mc.level.getGameTime() - pulse.start() > (pulse.kind() == 0 ? MushroomVisuals.ENCASE_TICKS : MushroomVisuals.PRINT_TICKS));
        Vec3 camera = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        var buffers = ArtifactEffects.buffers();
        VertexConsumer target = buffers.getBuffer(PRINT);

        // Walking the list from its end counts, per player, how many kind 1 pulses come after this
        // one: 0 for the last, 1 for the one before it, and so on.
        var newerCounts = new HashMap<UUID, Integer>();
        for (int i = pulses.size() - 1; i >= 0; i--) {
            var p = pulses.get(i);
            if (p.kind() != 1) continue;
            int newer = newerCounts.merge(p.player(), 1, Integer::sum) - 1;
            // The count is taken before this distance test, so prints beyond 48 blocks still push
            // the nearer older ones back a step.
            if (camera.distanceToSqr(p.x(), p.y(), p.z()) > 48 * 48) continue;
            float alpha = MushroomVisuals.printAlpha(mc.level.getGameTime() - p.start()
                    + event.getPartialTick().getGameTimeDeltaPartialTick(false));
            alpha *= MushroomVisuals.stepAlpha(newer);
            if (alpha <= 0) continue;

            // Ground sampling runs once per pulse; later frames reuse the cached patches.
            List<Patch> patches = MESHES.computeIfAbsent(p, ignored -> sample(mc, p));
            for (Patch patch : patches) {
                // Each convex patch is split into a fan of triangles, and each triangle is sent as
                // a quad whose last corner is repeated, since this render type takes four vertices
                // per primitive.
                for (int j = 1; j + 1 < patch.points.size(); j++) {
                    vertex(target, pose, patch.points.get(0), patch.y, camera, alpha);
                    vertex(target, pose, patch.points.get(j), patch.y, camera, alpha);
                    vertex(target, pose, patch.points.get(j + 1), patch.y, camera, alpha);
                    vertex(target, pose, patch.points.get(j + 1), patch.y, camera, alpha);
                }
            }
        }
        // Flushes the print buffer so the footprints are drawn during this stage.
        buffers.endBatch(PRINT);
    }

    /**
     * Maps a texture position (u, v) in 0..1 onto a 0.32 by 0.32 square centred on the pulse and
     * turned by its yaw; for yaw 0, (1, 0.5) lands 0.16 along +x. u is mirrored for a left print
     * and v is flipped.
     */
    private static Point point(MushroomPulse pulse, double u, double v) {
        double x = (u - 0.5) * 0.32;
        double z = (v - 0.5) * 0.32;
        double c = Math.cos(pulse.yaw());
        double s = Math.sin(pulse.yaw());
        return new Point(pulse.x() + x * c - z * s, pulse.z() + x * s + z * c,
                (float) (pulse.left() ? 1 - u : u), (float) (1 - v));
    }

    /** Quads covering the 4×8 cells, clipped per top face and skipped on fluids. */
    private static List<Patch> sample(Minecraft mc, MushroomPulse p) {
        // The print is split into a 4 by 8 grid of cells, each 0.08 by 0.04 before rotation.
        ArrayList<Patch> patches = new ArrayList<>();
        for (int x = 0; x < 4; x++) for (int z = 0; z < 8; z++) {
            Point centre = point(p, (x + 0.5) / 4, (z + 0.5) / 8);
            // A vertical ray through the cell centre, from 0.4 above to 0.6 below the pulse
            // height, finds the surface under that cell.
            var hit = mc.level.clip(new ClipContext(
                    new Vec3(centre.x, p.y() + 0.4, centre.z), new Vec3(centre.x, p.y() - 0.6, centre.z),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));
            // Cells are kept only where the ray lands on an upward face, and skipped over a block
            // that holds fluid.
            if (hit.getType() != HitResult.Type.BLOCK || hit.getDirection() != Direction.UP) continue;
            if (!mc.level.getFluidState(hit.getBlockPos()).isEmpty()) continue;
            BlockPos block = hit.getBlockPos();
            // A block can have several collision boxes; only boxes whose top matches the hit
            // height within 0.001 are used, so a slab or stair step gets the print on the face
            // that was struck.
            for (AABB box : mc.level.getBlockState(block).getCollisionShape(mc.level, block).toAabbs()) {
                double top = block.getY() + box.maxY;
                if (Math.abs(top - hit.getLocation().y) > 0.001) continue;
                List<Point> poly = List.of(point(p, x / 4.0, z / 8.0), point(p, x / 4.0, (z + 1) / 8.0),
                        point(p, (x + 1) / 4.0, (z + 1) / 8.0), point(p, (x + 1) / 4.0, z / 8.0));
                // The cell is cut to the box's x and z extents with four single-edge clips, so it
                // never overhangs the face below.
                poly = clip(poly, block.getX() + box.minX, true, true);
                poly = clip(poly, block.getX() + box.maxX, true, false);
                poly = clip(poly, block.getZ() + box.minZ, false, true);
                poly = clip(poly, block.getZ() + box.maxZ, false, false);
                // Fewer than three points means the cell missed the box; the patch is raised 0.003
                // above the face so it is not hidden by it.
                if (poly.size() >= 3) patches.add(new Patch(poly, top + 0.003));
            }
        }
        return patches;
    }

    /**
     * Keeps the part of a polygon on one side of an axis line: x chooses the x or z coordinate,
     * above keeps values at or over edge, otherwise at or under.
     */
    private static List<Point> clip(List<Point> input, double edge, boolean x, boolean above) {
        ArrayList<Point> result = new ArrayList<>();
        if (input.isEmpty()) return result;
        Point a = input.getLast();
        double av = x ? a.x : a.z;
        // Starting from the last point makes the first edge tested the one that closes the
        // polygon.
        boolean ai = above ? av >= edge : av <= edge;
        for (Point b : input) {
            double bv = x ? b.x : b.z;
            boolean bi = above ? bv >= edge : bv <= edge;
            // Where an edge crosses the line, the crossing is added; for a.x 0, b.x 1 and edge
            // 0.25, t is 0.25. The two ends lie on opposite sides, so bv never equals av here.
            if (ai != bi) result.add(a.blend(b, (edge - av) / (bv - av)));
            if (bi) result.add(b);
            a = b; av = bv; ai = bi;
        }
        return result;
    }

    /**
     * Writes one print vertex relative to the camera, white with the given alpha, facing straight
     * up.
     */
    private static void vertex(VertexConsumer v, PoseStack pose, Point p, double y, Vec3 camera, float alpha) {
        v.addVertex(pose.last().pose(), (float) (p.x - camera.x), (float) (y - camera.y), (float) (p.z - camera.z))
                .setColor(1, 1, 1, alpha).setUv(p.u, p.v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880).setNormal(pose.last(), 0, 1, 0);
    }

    private MushroomEffects() {}
}
