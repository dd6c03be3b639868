/*
 * Draws translucent, full-bright decals that follow the terrain around a totem entity. Each draw
 * first asks surface for a cached mesh of half-block tiles. Each tile lies flat at the block
 * collision height sampled at its centre, and the mesh is rebuilt from downward ray casts once it
 * goes stale. render, layer and glyph then emit quads relative to the entity's interpolated
 * position, differing mainly in how texture coordinates are mapped onto the tiles. The cache is
 * keyed by entity alone, so every draw method on one instance shares the same sampled surface for
 * that entity.
 */
package dev.vellarex.client.common;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.vellarex.VellaRex;
import dev.vellarex.common.ThrownTotemEntity;
import dev.vellarex.regeneration.RegenerationTotemEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/// Paints an effect over the actual terrain using tiled emissive-translucent quads.
public final class GroundAura {

    /**
     * Both textures use an emissive translucent type so they blend over the ground; vertex
     * additionally gives every corner maximum light.
     */
    private static final RenderType FLOOR = RenderType.entityTranslucentEmissive(
            VellaRex.id("textures/effect/healing_circle.png")
    );

    private static final RenderType RUNE = RenderType.entityTranslucentEmissive(
            VellaRex.id("textures/effect/healing_rune.png")
    );

    /**
     * Multiplies the alpha in layer and glyph; at zero or below, those calls return before
     * drawing.
     */
    private final float intensity;

    public GroundAura() { this(1); }

    public GroundAura(float intensity) { this.intensity = intensity; }

    /**
     * Tile edge in blocks; sample snaps the grid to world multiples of 0.5, so tiles line up
     * across samples.
     */
    private static final double STEP = 0.5;

    /**
     * Weak keys let an entry drop once its entity is no longer strongly referenced elsewhere.
     */
    private final Map<ThrownTotemEntity, Surface> cache = new WeakHashMap<>();

    /**
     * A Tile is an XZ rectangle drawn at one height; a Surface records the tick, position and
     * unscaled radius it was sampled for, which surface compares to judge staleness.
     */
    private record Tile(double x0, double x1, double z0, double z1, double y) {}
    private record Surface(long tick, net.minecraft.world.phys.Vec3 center, float radius, List<Tile> tiles) {}

    /**
     * Quads are placed relative to the interpolated entity position, so the pose is expected to
     * sit at the entity already.
     */
    public void render(RegenerationTotemEntity entity, float age, float partial, PoseStack pose, MultiBufferSource buffers) {
        Surface mesh = surface(entity, 1);
        double ox = Mth.lerp(partial, entity.xOld, entity.getX());
        double oy = Mth.lerp(partial, entity.yOld, entity.getY());
        double oz = Mth.lerp(partial, entity.zOld, entity.getZ());
        // Pulse: alpha swings between 0.57 and 0.87, with a period of about 78.5 age units (2π /
        // 0.08).
        float alpha = 0.72F + 0.15F * (float) Math.sin(age * 0.08);

        VertexConsumer v = buffers.getBuffer(FLOOR);
        for (Tile tile : mesh.tiles) {
            // UVs use the offset from the entity's current position, not the interpolated one, so
            // the texture stays pinned to the world while the quad moves with the interpolated
            // origin.
            vertex(v, pose, tile.x0 - ox, tile.y - oy, tile.z0 - oz, uv(tile.x0 - entity.getX(), entity.radius()), uv(tile.z0 - entity.getZ(), entity.radius()), alpha);
            vertex(v, pose, tile.x0 - ox, tile.y - oy, tile.z1 - oz, uv(tile.x0 - entity.getX(), entity.radius()), uv(tile.z1 - entity.getZ(), entity.radius()), alpha);
            vertex(v, pose, tile.x1 - ox, tile.y - oy, tile.z1 - oz, uv(tile.x1 - entity.getX(), entity.radius()), uv(tile.z1 - entity.getZ(), entity.radius()), alpha);
            vertex(v, pose, tile.x1 - ox, tile.y - oy, tile.z0 - oz, uv(tile.x1 - entity.getX(), entity.radius()), uv(tile.z0 - entity.getZ(), entity.radius()), alpha);
        }

        v = buffers.getBuffer(RUNE);
        for (int i = 0; i < 24; i++) {
            // Runes sit 15° apart (π/12) at 84% of the radius, and the whole ring turns 0.0025 rad
            // per age unit.
            double angle = i * Math.PI / 12 + age * 0.0025;
            double x = entity.getX() + Math.cos(angle) * entity.radius() * 0.84;
            double z = entity.getZ() + Math.sin(angle) * entity.radius() * 0.84;
            double y = height(entity, x, z);
            // A rune over an unloaded chunk, or with no ground within the ray's reach, is skipped.
            if (Double.isNaN(y)) continue;
            // Half-size is capped at 0.18: radius 2 gives 0.09, and any radius of 4 or more gives
            // 0.18.
            double s = Math.min(0.18, entity.radius() * 0.045);
            // (ux, uz) points outward along the radius and (vx, vz) along the tangent, so each
            // square rune turns with its place on the ring.
            double ux = Math.cos(angle) * s;
            double uz = Math.sin(angle) * s;
            double vx = -Math.sin(angle) * s;
            double vz = Math.cos(angle) * s;
            // The extra 0.004 lifts runes above floor quads sampled at the same height, avoiding
            // z-fighting.
            vertex(v, pose, x - ux - vx - ox, y - oy + .004, z - uz - vz - oz, 0, 0, alpha);
            vertex(v, pose, x - ux + vx - ox, y - oy + .004, z - uz + vz - oz, 0, 1, alpha);
            vertex(v, pose, x + ux + vx - ox, y - oy + .004, z + uz + vz - oz, 1, 1, alpha);
            vertex(v, pose, x + ux - vx - ox, y - oy + .004, z + uz - vz - oz, 1, 0, alpha);
        }
    }

    /// Re-draws the totem's surrounding ground with `layerType`, its UV rotated by `angleRad`
    /// and raised by `heightOffset`.
    public void layer(ThrownTotemEntity entity, float partial, PoseStack pose, MultiBufferSource buffers, RenderType layerType, float angleRad, float alpha, float heightOffset) {
        layer(entity, partial, pose, buffers, layerType, angleRad, alpha, heightOffset, 1);
    }

    /// Same as the overlay above, with `scale` (clamped to at least 0.05) enlarging the
    /// texture around the totem.
    public void layer(ThrownTotemEntity entity, float partial, PoseStack pose, MultiBufferSource buffers, RenderType layerType, float angleRad, float alpha, float heightOffset, float scale) {
        alpha *= this.intensity;
        if (alpha <= 0) return;
        // Requests an 18% wider sample radius than render; at scale 1, a point 1.18 radii out
        // along an axis maps to UV 0.5 + 1.18 × 0.42 ≈ 0.996.
        Surface mesh = surface(entity, 1.18);
        double ox = Mth.lerp(partial, entity.xOld, entity.getX());
        double oy = Mth.lerp(partial, entity.yOld, entity.getY());
        double oz = Mth.lerp(partial, entity.zOld, entity.getZ());

        VertexConsumer v = buffers.getBuffer(layerType);
        // Dividing by scale shrinks UV steps, so scale 2 doubles the texture's size on the ground;
        // the 0.05 floor keeps the divisor positive.
        double c = Math.cos(angleRad) / Math.max(.05, scale);
        double s = Math.sin(angleRad) / Math.max(.05, scale);
        for (Tile tile : mesh.tiles) {
            layerVertex(v, pose, entity, tile.x0, tile.y + heightOffset, tile.z0, ox, oy, oz, c, s, alpha);
            layerVertex(v, pose, entity, tile.x0, tile.y + heightOffset, tile.z1, ox, oy, oz, c, s, alpha);
            layerVertex(v, pose, entity, tile.x1, tile.y + heightOffset, tile.z1, ox, oy, oz, c, s, alpha);
            layerVertex(v, pose, entity, tile.x1, tile.y + heightOffset, tile.z0, ox, oy, oz, c, s, alpha);
        }
    }

    /// Draws a rotated rune texture of size `world`, centred on (`centerX`, `centerZ`),
    /// projected onto the sampled ground tiles.
    public void glyph(ThrownTotemEntity entity, float partial, PoseStack pose, MultiBufferSource buffers,
                      RenderType layerType, float angleRad, double centerX, double centerZ, float world, float alpha, float heightOffset) {
        alpha *= intensity;
        if (alpha <= 0) return;
        Surface mesh = surface(entity, 1.18);
        double sn = Math.sin(angleRad); double cs = Math.cos(angleRad);
        double ox = Mth.lerp(partial, entity.xOld, entity.getX());
        double oy = Mth.lerp(partial, entity.yOld, entity.getY());
        double oz = Mth.lerp(partial, entity.zOld, entity.getZ());
        VertexConsumer v = buffers.getBuffer(layerType);
        for (Tile tile : mesh.tiles) {
            // The ±world bounds are generous: the glyph spans ±world/2 around its centre, and even
            // rotated 45° its corners reach only about 0.71 × world.
            if (tile.x1 < centerX - world || tile.x0 > centerX + world
                    || tile.z1 < centerZ - world || tile.z0 > centerZ + world) continue;
            List<double[]> polygon = new ArrayList<>();
            for (double[] p : new double[][]{{tile.x0, tile.z0}, {tile.x0, tile.z1}, {tile.x1, tile.z1}, {tile.x1, tile.z0}}) {
                double lx = p[0] - centerX; double lz = p[1] - centerZ;
                double rotatedX = lx * cs - lz * sn; double rotatedZ = lx * sn + lz * cs;
                // Each point carries world x, z and glyph u, v; v is subtracted, so a positive
                // rotated Z lowers v.
                polygon.add(new double[]{p[0], p[1], .5 + rotatedX / world, .5 - rotatedZ / world});
            }
            // Keep only rune texels. Sutherland-Hodgman preserves each surviving
            // texture coordinate, so the final hull can be fanned without distortion.
            for (int axis = 2; axis <= 3; axis++) for (int edge = 0; edge <= 1; edge++) polygon = clipGlyph(polygon, axis, edge);
            // The buffer draws quads, so each fan triangle (0, i, i+1) is sent with its last
            // corner repeated; a clipped pentagon becomes three such quads.
            for (int i = 1; i + 1 < polygon.size(); i++) for (int n : new int[]{0, i, i + 1, i + 1}) {
                // Every clipped point takes the tile's height, so each piece of the glyph stays
                // flat within its tile.
                double[] q = polygon.get(n); vertex(v, pose, q[0] - ox, tile.y + heightOffset - oy, q[1] - oz, (float) q[2], (float) q[3], alpha);
            }
        }
    }

    /**
     * One Sutherland-Hodgman pass: it keeps points whose component at axis is ≥ 0 (edge 0) or ≤ 1
     * (edge 1), and edge doubles as the boundary value. Empty input yields an empty list, so later
     * passes stay empty.
     */
    private static List<double[]> clipGlyph(List<double[]> in, int axis, int edge) {
        List<double[]> out = new ArrayList<>();
        if (in.isEmpty()) return out;
        // Starting from the last vertex makes the closing edge, from last back to first, part of
        // the pass.
        double[] previous = in.getLast(); boolean previousInside = edge == 0 ? previous[axis] >= 0 : previous[axis] <= 1;
        for (double[] current : in) {
            boolean currentInside = edge == 0 ? current[axis] >= 0 : current[axis] <= 1;
            if (currentInside != previousInside) {
                // The divisor is nonzero because the two points lie on opposite sides. Example:
                // previous u −0.2, current u 0.3, edge 0 gives t = 0.2 / 0.5 = 0.4, and x, z and v
                // are interpolated by the same t.
                double t = (edge - previous[axis]) / (current[axis] - previous[axis]);
                double[] p = new double[4]; for (int i = 0; i < 4; i++) p[i] = previous[i] + (current[i] - previous[i]) * t; out.add(p);
            }
            if (currentInside) out.add(current); previous = current; previousInside = currentInside;
        }
        return out;
    }

    /**
     * UV is the offset in radii, rotated by (c, s) and scaled by 0.42 about the centre; at angle 0
     * and scale 1, a point one radius east gets u = 0.92.
     */
    private static void layerVertex(VertexConsumer v, PoseStack pose, ThrownTotemEntity e, double x, double y, double z, double ox, double oy, double oz, double c, double s, float alpha) {
        double dx = (x - e.getX()) / e.radius();
        double dz = (z - e.getZ()) / e.radius();
        vertex(v, pose, x - ox, y - oy, z - oz, (float) (0.5 + (dx * c + dz * s) * .42), (float) (0.5 + (-dx * s + dz * c) * .42), alpha);
    }

    /**
     * An offset equal to the radius maps to 0.5 ± 250/512, about 0.988 or 0.012.
     */
    private static float uv(double offset, double radius) { return (float) (0.5 + offset / radius * 250.0 / 512.0); }

    private Surface surface(ThrownTotemEntity entity, double multiplier) {
        Surface mesh = cache.get(entity);
        // Rebuilds when there is no entry, the entry is over 10 game ticks old, the entity moved
        // more than √0.001 ≈ 0.032 blocks, or the radius differs by exact float comparison.
        if (mesh == null || entity.level().getGameTime() - mesh.tick > 10 || mesh.center.distanceToSqr(entity.position()) > .001 || mesh.radius != entity.radius()) {
            mesh = sample(entity, multiplier);
            cache.put(entity, mesh);
        }
        return mesh;
    }

    private Surface sample(ThrownTotemEntity e, double multiplier) {
        List<Tile> tiles = new ArrayList<>();
        double r = e.radius() * multiplier;
        // Example x = 10.3, r = 1: startX = 9.0, and the columns run 9.0 to 11.0; the first is
        // clipped to 9.3–9.5 and the last to 11.0–11.3.
        double startX = Math.floor((e.getX() - r) / STEP) * STEP;
        double startZ = Math.floor((e.getZ() - r) / STEP) * STEP;
        for (double x = startX; x < e.getX() + r; x += STEP) {
            for (double z = startZ; z < e.getZ() + r; z += STEP) {
                double x0 = Math.max(x, e.getX() - r), x1 = Math.min(x + STEP, e.getX() + r);
                double z0 = Math.max(z, e.getZ() - r), z1 = Math.min(z + STEP, e.getZ() + r);
                double y = height(e, (x0 + x1) * .5, (z0 + z1) * .5);
                // Tiles whose centre finds no ground are left out, leaving holes in the mesh.
                if (!Double.isNaN(y)) tiles.add(new Tile(x0, x1, z0, z1, y));
            }
        }
        // Stores the unscaled radius because surface compares it against entity.radius().
        return new Surface(e.level().getGameTime(), e.position(), e.radius(), tiles);
    }

    private static double height(ThrownTotemEntity e, double x, double z) {
        // An unloaded column returns NaN without casting a ray.
        if (!e.level().hasChunkAt(BlockPos.containing(x, e.getY(), z))) return Double.NaN;
        // The ray runs from 2 blocks above to 2.01 below the entity's height, hitting block
        // collision shapes only and passing through fluids.
        var hit = e.level().clip(new ClipContext(new Vec3(x, e.getY() + 2, z), new Vec3(x, e.getY() - 2.01, z), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, e));
        // The 0.012 lift keeps quads just above the hit surface.
        return hit.getType() == HitResult.Type.MISS ? Double.NaN : hit.getLocation().y + .012;
    }

    private static void vertex(VertexConsumer v, PoseStack p, double x, double y, double z, float u, float w, float alpha) {
        // White tint with alpha clamped to 0–1; 0xF000F0 packs maximum block and sky light, and
        // the normal points straight up. Coordinates are narrowed to float only after the origin
        // is subtracted.
        v.addVertex(p.last().pose(), (float) x, (float) y, (float) z).setColor(1, 1, 1, Mth.clamp(alpha, 0, 1))
                .setUv(u, w).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0)
                .setNormal(p.last(), 0, 1, 0);
    }
}
