/*
 * Draws a shattered shield as flying fragments. Each fragment is rotated about its own center,
 * moved away from a break origin, and fades out over 20 ticks from its birth time. Filled
 * triangles and thin edge rails come from the same `piece` routine, and the layer argument selects
 * which of the two it emits. `shards` runs one pass per render type, then adds up to 32
 * camera-facing sparkle quads that follow the same burst path as the fragments they sit on.
 */
package dev.vellarex.client.shielding;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.vellarex.VellaRex;
import dev.vellarex.shielding.ShieldGlass;
import dev.vellarex.shielding.ShieldGlass.Cell;
import dev.vellarex.shielding.ShieldGlass.Panel;
import dev.vellarex.shielding.ShieldPolygons;
import dev.vellarex.shielding.ShieldShape.Face;
import dev.vellarex.shielding.ShieldShape.Point;
import dev.vellarex.shielding.ShieldingTotemEntity;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

final class ShieldShards {
    /**
     * Emissive translucent type for the filled fragment triangles drawn in the first pass of
     * shards.
     */
    private static final RenderType GLOW = RenderType.entityTranslucentEmissive(VellaRex.id("textures/effect/shield_white.png"));

    /**
     * Runs three separate passes so that each buffer is filled in one run: layer 1 (triangles
     * only) into GLOW, layer 2 (rails only) into LIGHT, then sparkles into GROUND. A piece is
     * skipped unless 0 <= age - births[i] < 20, so births needs an entry for every piece index.
     */
    static void shards(ShieldingTotemEntity entity, ShieldMeshCache.Mesh mesh, float age, PoseStack pose, MultiBufferSource buffers) {
        // Pieces are pushed away from this point by burstMovement.
        Vec3 local = entity.breakOrigin();
        Point origin = new Point(local.x, local.y, local.z);
        VertexConsumer eggshell = buffers.getBuffer(GLOW);
        for (int i = 0; i < mesh.pieces().size(); i++) {
            float elapsed = age - (float) mesh.births()[i];
            if (elapsed < 0.0F || elapsed >= 20.0F) continue;
            Cell cell = mesh.pieces().get(i);
            piece(cell, mesh.panels().get(cell.panel()), elapsed, i, true, pose, eggshell, 1, origin);
        }
        VertexConsumer highlights = buffers.getBuffer(ShieldGlassRenderType.LIGHT);
        for (int i = 0; i < mesh.pieces().size(); i++) {
            float elapsed = age - (float) mesh.births()[i];
            if (elapsed < 0.0F || elapsed >= 20.0F) continue;
            Cell cell = mesh.pieces().get(i);
            piece(cell, mesh.panels().get(cell.panel()), elapsed, i, true, pose, highlights, 2, origin);
        }
        VertexConsumer sparkles = buffers.getBuffer(ShieldGlassRenderType.GROUND);
        // Camera position relative to the entity, so it can be compared with fragment points in
        // the same frame.
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition().subtract(entity.position());
        // Stepping by 17 spreads the sparkles over the pieces, e.g. with 10 pieces i = 1, 2, 3
        // pick pieces 7, 4, 1. With fewer than 32 pieces some pieces get several sparkles at one
        // spot. The isEmpty check prevents a modulo by zero.
        for (int i = 0; i < 32 && !mesh.pieces().isEmpty(); i++) {
            int piece = i * 17 % mesh.pieces().size();
            float elapsed = age - (float) mesh.births()[piece];
            if (elapsed < 0.0F || elapsed >= 20.0F) continue;
            Cell cell = mesh.pieces().get(piece);
            Panel panel = mesh.panels().get(cell.panel());
            // Same hash as in piece, and the polygon center is unchanged by the tumble rotation,
            // so the sparkle stays on its fragment.
            double unique = piece * 0.61803398875 % 1.0;
            Point anchor = panel.point(ShieldPolygons.center(cell.points()));
            anchor = anchor.add(burstMovement(panel, anchor, origin, elapsed, unique));
            Point view = new Point(camera.x, camera.y, camera.z).sub(anchor);
            // Horizontal vector perpendicular to the view direction. The 0.001 floor keeps the
            // division finite when the camera is straight above or below.
            Point right = new Point(view.z(), 0.0, -view.x());
            right = right.scale(1.0 / Math.max(0.001, Math.sqrt(right.dot(right))));
            Point up = view.cross(right);
            up = up.scale(1.0 / Math.max(0.001, Math.sqrt(up.dot(up))));
            // Half-width runs from 0.035 to 0.06, and half-height is stretched by up to 3x, so
            // sparkles are tall slivers.
            double size = 0.035 + unique * 0.025;
            right = right.scale(size);
            up = up.scale(size * (1.0 + unique * 2.0));
            // Linear fade over the 20-tick life, e.g. elapsed 5 gives 0.75.
            float alpha = Mth.clamp(1.0F - elapsed / 20.0F, 0.0F, 1.0F);
            ShieldGlow.draw(sparkles, pose,
                    new Face(anchor.sub(right).sub(up), anchor.sub(right).add(up), anchor.add(right).add(up), anchor.add(right).sub(up), 0),
                    0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.6F, 0.12F, alpha);
        }
    }

    /**
     * Layer 0 draws both triangles and rails, and the origin defaults to (0, 0, 0).
     */
    static void piece(Cell cell, Panel panel, float age, int index, boolean burst, PoseStack pose, VertexConsumer consumer) {
        piece(cell, panel, age, index, burst, pose, consumer, 0);
    }

    static void piece(Cell cell, Panel panel, float age, int index, boolean burst, PoseStack pose, VertexConsumer consumer, int layer) {
        piece(cell, panel, age, index, burst, pose, consumer, layer, new Point(0, 0, 0));
    }

    /**
     * Offset of a piece after age ticks. Speed is boosted near the origin: 1 + 0.9·exp(-d/1.5) is
     * 1.9 at d = 0 and about 1.33 at d = 1.5. Normal drift grows with the hash, and the radial
     * push uses the unit direction from the origin. The vertical term 0.045a − 0.0045a² rises to
     * 0.1125 at a = 5, returns to 0 at a = 10 and reaches −0.9 at a = 20.
     */
    private static Point burstMovement(Panel panel, Point center, Point origin, float age, double unique) {
        Point radial = center.sub(origin);
        double distance = Math.sqrt(radial.dot(radial));
        double outwardSpeed = 1.0 + 0.9 * Math.exp(-distance / 1.5);
        Point movement = panel.normal().scale(age * (0.06 + unique * 0.045) * outwardSpeed);
        // A piece sitting on the origin gets no radial push, which avoids dividing by zero.
        if (distance > 0.000001) movement = movement.add(radial.scale(age * 0.055 * outwardSpeed / distance));
        return movement.add(new Point(0, 0.045 * age - age * age * 0.0045, 0));
    }

    /**
     * Layer 0 draws triangles and rails, layer 1 only triangles, layer 2 only rails. Burst pieces
     * follow burstMovement with their own colours and alpha. Other pieces drift slowly along the
     * normal.
     */
    static void piece(Cell cell, Panel panel, float age, int index, boolean burst, PoseStack pose, VertexConsumer consumer, int layer, Point origin) {
        // golden-ratio hash gives each piece a stable pseudo-random value in [0, 1)
        double unique = index * 0.61803398875 % 1.0;
        float alpha = Mth.clamp(1.0F - age / 20.0F, 0.0F, 1.0F);
        Point center = panel.point(ShieldPolygons.center(cell.points()));
        Point normal = panel.normal();
        // The non-burst vertical term 0.009a − 0.0045a² peaks at a = 1, is 0 again at a = 2, then
        // falls.
        Point motion = burst
                ? burstMovement(panel, center, origin, age, unique)
                : normal.scale(0.035 * age).add(new Point(0, 0.009 * age - age * age * 0.0045, 0));
        // Spin rate runs from 0.09 to 0.25 radians per tick depending on the hash.
        double angle = age * (0.09 + unique * 0.16);
        double cosine = Math.cos(angle);
        double sine = Math.sin(angle);
        // Per-piece tumble axis, mostly in the panel plane with a slight tilt toward the normal.
        Point tumble = panel.u().add(panel.v().scale(unique)).add(normal.scale(0.35));
        Point axis = tumble.scale(1.0 / Math.sqrt(tumble.dot(tumble)));
        Function<ShieldGlass.P2, Point> point = point2 -> {
            Point local = panel.point(point2).sub(center);
            // Rodrigues rotation about the unit axis through the piece center, then the shared
            // motion is added, so the piece spins in place while it travels.
            Point rotated = local.scale(cosine).add(axis.cross(local).scale(sine)).add(axis.scale(axis.dot(local) * (1.0 - cosine)));
            return center.add(motion).add(rotated);
        };
        if (layer != 2) for (List<ShieldGlass.P2> tri : cell.triangles()) {
            Point a = point.apply(tri.get(0)), b = point.apply(tri.get(1)), c = point.apply(tri.get(2));
            // Each triangle is sent as a four-corner Face with its last corner repeated.
            ShieldGlow.draw(consumer, pose, new Face(a, b, c, c, 0), 0.0F, 1.0F, 0.0F, 1.0F, 1.0F,
                    burst ? 0.43F : 0.53F, burst ? 0.055F : 0.12F, alpha * (burst ? 0.52F : 0.22F));
        }
        if (layer == 1) return;
        // Each boundary ring is closed by wrapping the last point back to the first.
        for (List<ShieldGlass.P2> ring : cell.boundaries()) for (int i = 0; i < ring.size(); i++) {
            Point a = point.apply(ring.get(i)), b = point.apply(ring.get((i + 1) % ring.size()));
            // lift is perpendicular to the edge and to the unrotated panel normal. Scaled to
            // 0.007, it makes each rail a strip 0.014 wide centered on the edge, and the 0.001
            // floor guards zero-length edges.
            Point edge = b.sub(a), lift = edge.cross(normal);
            lift = lift.scale(0.007 / Math.max(0.001, Math.sqrt(lift.dot(lift))));
            Face rail = new Face(a.add(lift), b.add(lift), b.sub(lift), a.sub(lift), 0);
            ShieldGlow.draw(consumer, pose, rail, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F,
                    burst ? 0.48F : 0.86F, burst ? 0.075F : 0.47F, alpha * 0.85F);
        }
    }
}
