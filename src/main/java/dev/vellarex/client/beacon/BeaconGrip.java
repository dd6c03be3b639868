package dev.vellarex.client.beacon;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.vellarex.beacon.BeaconChannelEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Where a channeling player's hands hold the Beacon. In third person the palm
 * positions are read off the arm parts while the player model renders, and the
 * held beam is drawn from that grip once all entities have rendered.
 */
final class BeaconGrip {

    /** A grip: centre, orthonormal axes and size of the held Beacon. */
    record Hold(Vec3 centre, Vec3 right, Vec3 up, Vec3 forward, float size) {

        /** The forward face of the grip box. */
        Vec3 muzzle() { return centre.add(forward.scale(size * 0.5)); }

        /** The grip's rotation only, without translation. */
        Matrix4f rotation() {
            // The columns map local x, y, z onto right, up, forward, so a local +z offset points
            // out of the muzzle.
            return new Matrix4f()
                    .setColumn(0, new Vector4f(right.toVector3f(), 0f))
                    .setColumn(1, new Vector4f(up.toVector3f(), 0f))
                    .setColumn(2, new Vector4f(forward.toVector3f(), 0f));
        }
    }

    /** Pose matrix of each player at the start of its render, this frame. */
    private static final WeakHashMap<AbstractClientPlayer, Matrix4f> BASES = new WeakHashMap<>();

    private record Tracked(Hold hold, Vec3 playerPosition) {}

    private record Deferred(
            BeaconChannelEntity beam,
            float partial,
            Matrix4f world,
            MultiBufferSource buffers,
            int light,
            BeaconRenderer renderer
    ) {}

    /**
     * Last grip per player, with the player position at recording time so flush can move it along.
     */
    private static final WeakHashMap<AbstractClientPlayer, Tracked> LAST = new WeakHashMap<>();
    /**
     * Filled by defer during entity rendering and emptied by every flush.
     */
    private static final List<Deferred> PENDING = new ArrayList<>();

    static void begin(AbstractClientPlayer player, PoseStack pose) {
        BASES.put(player, new Matrix4f(pose.last().pose()));
    }

    static void end(AbstractClientPlayer player) {
        BASES.remove(player);
    }

    /**
     * A grip spanning the two palms, facing as close to {@code forward} as the
     * palm-to-palm axis allows, its centre pushed forward of the palms' midpoint.
     */
    static Hold between(Vec3 right, Vec3 left, Vec3 forward) {
        // Example: palms at (0,0,0) and (0.4,0,0) give size 0.424, with the centre 0.127 forward
        // of the midpoint.
        final var across = left.subtract(right).normalize();
        final var up = forward.cross(across).normalize();
        // forward is re-derived so all three axes are mutually perpendicular.
        forward = across.cross(up).normalize();
        final float size = (float) right.distanceTo(left) + 0.024f;
        final var centre = right.add(left).scale(0.5).add(forward.scale(size * 0.3));
        return new Hold(centre, across, up, forward, size);
    }

    /** Transforms a local point by the matrix. */
    static Vec3 point(Matrix4f matrix, float x, float y, float z) {
        return new Vec3(matrix.transformPosition(new Vector3f(x, y, z)));
    }

    /** The matrix of a model part under the given parent matrix. */
    static Matrix4f arm(Matrix4f bodyToWorld, ModelPart part) {
        final var stack = new PoseStack();
        stack.mulPose(bodyToWorld);
        part.translateAndRotate(stack);
        return new Matrix4f(stack.last().pose());
    }

    /**
     * Records the grip of a channeling player from its arm parts, for the
     * deferred draw in {@link #flush()}.
     */
    static void thirdPerson(
            AbstractClientPlayer player,
            PlayerModel<AbstractClientPlayer> model,
            PoseStack pose,
            MultiBufferSource buffers,
            float partial,
            int light
    ) {
        final var bodyToWorld = BASES.get(player);
        // No capture means the player is not inside a channeling render, as begin is only called
        // for those.
        if (bodyToWorld == null) return;
        final var beam = channel(player);
        if (beam == null) return;

        // the current pose relative to the one captured when the player began
        // rendering, so the palms come out relative to the player position:
        final var relativeBody = new Matrix4f(bodyToWorld)
                .invert()
                .mul(pose.last().pose());
        final var right = arm(relativeBody, model.rightArm);
        final var left = arm(relativeBody, model.leftArm);
        final var origin = player.getPosition(partial);
        // read the palms out of the arms, at the mirrored attach points:
        final var rp = point(right, 0.0625f, 0.5f, 0.0f);
        final var lp = point(left, -0.0625f, 0.5f, 0.0f);
        // forward: the combined direction the two arms point along
        var forward = point(right, 0f, 1f, 0f).subtract(point(right, 0f, 0f, 0f))
                .add(point(left, 0f, 1f, 0f).subtract(point(left, 0f, 0f, 0f)))
                .normalize();
        final var across = lp.subtract(rp).normalize();
        final var up = forward.cross(across).normalize();
        forward = across.cross(up).normalize();
        final float size = THIRD_PERSON_SIZE;
        final var grip = new Hold(
                rp.add(lp).scale(0.5).add(origin).add(forward.scale(size * 0.3f)),
                across, up, forward, size
        );
        LAST.put(player, new Tracked(grip, origin));
    }

    /** Queues a held beam to be drawn at the after-entities stage. */
    static void defer(
            BeaconChannelEntity beam,
            float partial,
            PoseStack world,
            MultiBufferSource buffers,
            int light,
            BeaconRenderer renderer
    ) {
        PENDING.add(new Deferred(beam, partial, new Matrix4f(world.last().pose()), buffers, light, renderer));
    }

    /**
     * Draws every queued beam from its owner's last recorded grip, moved along
     * with the owner since it was recorded; without one, from a grip set back
     * from the beam origin along the aim.
     */
    static void flush() {
        for (final var call : PENDING) {
            final var beam = call.beam;
            final var owner = beam.owner();
            final var tracked = owner instanceof AbstractClientPlayer cp ? LAST.get(cp) : null;
            final Hold world;
            if (tracked != null) {
                final var h = tracked.hold;
                // Moves the grip by how far the owner has moved since it was recorded, for this
                // frame's partial tick.
                final var drift = owner.getPosition(call.partial).subtract(tracked.playerPosition);
                world = new Hold(h.centre.add(drift), h.right, h.up, h.forward, h.size);
            } else {
                // no recorded grip: seat it half a grip behind the beam origin,
                // facing along the aim.
                final var aim = owner == null
                        ? beam.endpoint().subtract(beam.origin()).normalize()
                        : owner.getLookAngle();
                var right = new Vec3(0f, 1f, 0f).cross(aim).normalize();
                // A straight-up or straight-down aim makes the cross product vanish, so x is used
                // as right.
                if (right.lengthSqr() < 0.01) right = new Vec3(1f, 0f, 0f);
                final var size = THIRD_PERSON_SIZE;
                world = new Hold(
                        beam.origin().subtract(aim.scale(size * 0.5f)),
                        right, aim.cross(right).normalize(), aim, size
                );
            }
            final var pose = new PoseStack();
            pose.mulPose(call.world);
            call.renderer.renderHeld(beam, call.partial, pose, call.buffers, call.light, world, false);
        }
        // Cleared so each queued beam is drawn once, in the frame it was queued.
        PENDING.clear();
    }

    static BeaconChannelEntity channel(LivingEntity player) {
        // The first beam owned by the player wins. The client level must be loaded.
        for (final var entity : Minecraft.getInstance().level.entitiesForRendering())
            if (entity instanceof final BeaconChannelEntity beam && beam.ownerId() == player.getId())
                return beam;
        return null;
    }

    static final float THIRD_PERSON_MODEL_SCALE = 0.52f;

    private static final float THIRD_PERSON_SIZE = 0.48749998F;
}
