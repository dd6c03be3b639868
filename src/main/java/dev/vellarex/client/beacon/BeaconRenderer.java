/*
 * Draws a beam entity entirely in world coordinates, along with its charge-up effects. render
 * undoes the entity translation and picks a grip. For the local player's own first-person view the
 * grip comes from BeaconHands and renderHeld runs at once; otherwise the work is handed to
 * BeaconGrip.defer along with this renderer. renderHeld draws the held model when not in first
 * person and queues renderEffects through ArtifactEffects.defer. That later pass draws surface
 * glow from a per-entity raycast cache, the beam layers, impact flares, sparks read from the
 * shared BeaconClientEffects.FLECKS list, and the charge motes.
 */
package dev.vellarex.client.beacon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.vellarex.beacon.BeaconChannelEntity;
import dev.vellarex.client.common.ArtifactEffects;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Renders the beacon beam, its held model, glow spilled onto nearby surfaces and heat sparks. */
public final class BeaconRenderer extends EntityRenderer<BeaconChannelEntity> {
    /** Render layers for the dark core, violet glow and white inner strands. */
    private static final RenderType DARK = BeaconRenderTypes.darkBeam();
    /**
     * One shared layer per glow texture; each is fetched by name from BeaconRenderTypes once, when
     * the class loads.
     */
    private static final RenderType ENERGY = BeaconRenderTypes.glow("energy");
    private static final RenderType SHELL = BeaconRenderTypes.glow("shell");
    private static final RenderType WHITE = BeaconRenderTypes.glow("white");
    private static final RenderType FLARE = BeaconRenderTypes.glow("flare");
    private static final RenderType GLOW = BeaconRenderTypes.glow("glow");
    private static final RenderType CONE = BeaconRenderTypes.glow("fal_cone");
    private static final RenderType SPARKLE = BeaconRenderTypes.glow("fal_sparkle");
    private static final RenderType FLECK = BeaconRenderTypes.glow("fal_fleck");
    private static final RenderType HEAT_SPARK = BeaconRenderTypes.glow("heat_spark");
    private static final RenderType MOLTEN_GLASS = BeaconRenderTypes.glow("molten_glass");
    /**
     * A glow patch: pos is already pushed slightly off the surface along normal, and impact
     * selects the smaller, brighter, pulsing patch style.
     */
    private record Surface(Vec3 pos, Vec3 normal, boolean impact) {}
    /**
     * A cached raycast result; tick, start and end are kept only to decide when the surfaces list
     * is stale.
     */
    private record Spill(long tick, Vec3 start, Vec3 end, List<Surface> surfaces) {}

    /**
     * Weak keys let a beam entity's cache entry be dropped once nothing else references that
     * entity; each entity has at most one entry.
     */
    private final Map<BeaconChannelEntity, Spill> spill = new WeakHashMap<>();

    public BeaconRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No ground shadow is drawn for the beam entity.
        this.shadowRadius = 0;
    }

    @Override
    public void render(BeaconChannelEntity entity, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        var minecraft = Minecraft.getInstance();
        pose.pushPose();
        // The dispatcher has already moved the pose to the entity's interpolated position relative
        // to the camera, so subtracting that same position leaves world coordinates usable
        // directly by every later Vec3.
        pose.translate(-Mth.lerp(partial, entity.xOld, entity.getX()),
                -Mth.lerp(partial, entity.yOld, entity.getY()),
                -Mth.lerp(partial, entity.zOld, entity.getZ()));
        // All three must hold: the beam belongs to the local player, the camera is that player,
        // and the view is first person.
        if (entity.owner() == minecraft.player
                && minecraft.getCameraEntity() == minecraft.player
                && minecraft.options.getCameraType().isFirstPerson()) {
            renderHeld(entity, partial, pose, buffers, light, BeaconHands.worldBeamGrip(pose, partial), true);
        } else {
            // Every other view, including other players' beams and third person, goes through
            // BeaconGrip with this renderer passed along.
            BeaconGrip.defer(entity, partial, pose, buffers, light, this);
        }
        // Balances the pushPose above so the caller's pose is unchanged.
        pose.popPose();
    }

    /** Draws the held model outside first person and defers the beam effects. */
    void renderHeld(BeaconChannelEntity entity, float partial, PoseStack pose, MultiBufferSource buffers,
                    int light, BeaconGrip.Hold grip, boolean firstPerson) {
        float age = entity.age() + partial;
        pose.pushPose();
        // In first person nothing in this method draws the model; only the effects below are
        // queued.
        if (!firstPerson) {
            pose.pushPose();
            pose.translate(grip.centre().x, grip.centre().y, grip.centre().z);
            pose.mulPose(grip.rotation());
            float s = grip.size();
            pose.scale(s, s, s);
            // The camera offset from the grip centre is in world space, not rotated into the
            // model's scaled frame.
            var camera = this.entityRenderDispatcher.camera.getPosition().subtract(grip.centre());
            BeaconModel.render(pose, buffers, age, true,
                    new Vector3f((float) camera.x, (float) camera.y, (float) camera.z));
            if (entity.firing()) BeaconModel.firingGlow(pose, buffers, age);
            pose.popPose();
        }
        // The effects run later with a pose and buffer source supplied by ArtifactEffects, not the
        // ones passed in here.
        ArtifactEffects.defer(pose, (live, bufferSource) ->
                renderEffects(entity, partial, live, bufferSource, grip, firstPerson));
        pose.popPose();
    }

    private void renderEffects(BeaconChannelEntity entity, float partial, PoseStack pose,
                               MultiBufferSource buffers, BeaconGrip.Hold grip, boolean firstPerson) {
        float age = entity.age() + partial;
        Vec3 start = grip.muzzle(), end = entity.endpoint(), delta = end.subtract(start);
        pose.pushPose();
        if (entity.firing()) renderSpill(entity, pose, buffers, start, end);
        // Charge rises from 0 to 1 over chargeTicks; the max(1, ...) guards a zero value. With
        // chargeTicks 40 and age 10, charge is 0.25.
        float charge = Math.min(1, age / Math.max(1, entity.chargeTicks()));
        // A beam shorter than about 0.03 blocks is skipped, so delta.normalize below never works
        // on a near-zero vector.
        if (entity.firing() && delta.lengthSqr() > 0.001) {
            // Two sine terms keep pulse within about 0.885 to 1.115, swelling every width that
            // uses it.
            float pulse = 1 + 0.08f * (float) Math.sin(age * 7.2) + 0.035f * (float) Math.sin(age * 13.7);
            darkBeam(pose, buffers, start, end, age, pulse);
            // The cone mouth sits 5 blocks along the beam, or at the end when the beam is shorter:
            // a 20-block beam gives fraction 0.25, a 3-block beam gives 1.
            Vec3 mouth = start.lerp(end, Math.min(1, 5 / delta.length()));
            hollowRibbon(pose, buffers, CONE, start, mouth, 0.064f * pulse,
                    0.95f * pulse, 1, 0.65f, 1, 0.60f, 0, false);
            if (entity.impact()) {
                // Pulled back 0.04 toward the muzzle so the flare sits in front of the struck
                // face.
                Vec3 hit = end.subtract(delta.normalize().scale(0.04));
                impactFlare(pose, buffers, hit, 1.5f, age);
            }
            for (LivingEntity mob : BeaconContacts.hitMobs(entity)) {
                // The mob's box is clipped along origin-to-end; if that segment misses the box,
                // the flare falls back to the origin. Offsetting age by the mob id keeps the
                // flares on several mobs out of step.
                Vec3 hit = mob.getBoundingBox().clip(entity.origin(), end).orElse(entity.origin());
                impactFlare(pose, buffers, hit.subtract(delta.normalize().scale(0.06)),
                        0.9f, age + mob.getId() * 1.7f);
            }
        }
        // The source glow sits 0.29 blocks from the muzzle toward the camera so it draws in front
        // of the model.
        Vec3 glow = start.add(this.entityRenderDispatcher.camera.getPosition()
                .subtract(start).normalize().scale(0.29));
        if (entity.firing()) {
            /* Source glow while firing, smaller in first person. */
            float mul = firstPerson ? 0.6f : 1f;
            billboard(pose, buffers, GLOW, glow, 2.3f * mul, 0.83f, 0.7f, 1f, firstPerson ? 0.5f : 0.9f);
            billboard(pose, buffers, GLOW, glow, 1.05f * mul, 1, 1, 1, 1);
            billboard(pose, buffers, SPARKLE, glow, 0.68f * mul, 1, 1, 1, 1);
        } else flare(pose, buffers, glow, 0.4f + charge * 1.2f, 0.45f + charge * 0.5f);
        /* Heat: each spark of this beam falls and fades over its short life;
           nothing here owns state beyond the shared burst list. */
        for (var spark : BeaconClientEffects.FLECKS) {
            // The list is shared by all beams, so only sparks tagged with this entity's id are
            // drawn here.
            if (spark.beam() != entity.getId()) continue;
            float t = entity.level().getGameTime() - spark.born() + partial;
            // Sparks not yet born or past their life are skipped; t counts ticks since birth,
            // including the partial tick.
            if (t < 0 || t >= spark.life()) continue;
            // Straight-line drift plus a 0.0015·t² drop; at t = 10 the spark has fallen 0.15
            // blocks below its straight path.
            Vec3 at = spark.pos().add(spark.velocity().scale(t))
                    .add(0, -0.0015 * t * t, 0);
            // Kind 1 uses the heat spark texture, 2 molten glass, anything else the plain fleck;
            // alpha falls linearly to 0 at the end of life.
            billboard(pose, buffers, spark.kind() == 1 ? HEAT_SPARK
                    : spark.kind() == 2 ? MOLTEN_GLASS : FLECK,
                    at, spark.size(), spark.r(), spark.g(), spark.b(), 1 - t / spark.life());
        }
        // Seven motes orbit the muzzle while charging. Radius shrinks from 0.77 at charge 0 to
        // 0.12 at full charge, and the sin(a·1.7) height keeps the path from being a flat circle.
        if (!entity.firing()) for (int i = 0; i < 7; i++) {
            double a = age * 0.22 + i * Math.PI * 2 / 7, radius = (1 - charge) * 0.65 + 0.12;
            billboard(pose, buffers, FLARE, start.add(Math.cos(a) * radius,
                        Math.sin(a * 1.7) * radius, Math.sin(a) * radius), 0.16f, 0.75f, 0.25f, 1, 0.85f);
        }
        pose.popPose();
    }

    /* Dark core ribbon, the violet tube around it and the flowing energy strands. */
    private void darkBeam(PoseStack pose, MultiBufferSource buffers, Vec3 start,
                          Vec3 end, float age, float pulse) {
        // One side vector serves every strand, so all offsets lie in the same camera-facing plane.
        Vec3 s = side(start, end);
        double beamLength = start.distanceTo(end);
        // Two slices per block, clamped to 8..96: a 10-block beam gets 20 slices, a 60-block beam
        // 96.
        int slices = Math.min(96, Math.max(8, (int) Math.ceil(beamLength * 2)));
        /* The dark core is flushed before the glow layers are drawn over it. */
        ribbon(pose, buffers, DARK, start, end, 0.078f * pulse, 0.035f, 0.006f, 0.085f, 0.98f, 0, false);
        // The flush happens only when buffers is a BufferSource; other MultiBufferSource
        // implementations draw the core without it.
        if (buffers instanceof MultiBufferSource.BufferSource source) source.endBatch(DARK);
        /* Violet tube and its brighter shell, both scrolling along the beam. */
        hollowRibbon(pose, buffers, ENERGY, start, end, 0.064f * pulse, 0.44f * pulse,
                0.75f, 0.08f, 1, 0.95f, -age * 0.14f, true);
        hollowRibbon(pose, buffers, SHELL, start, end, 0.064f * pulse, 0.24f * pulse,
                1, 0.18f, 1, 0.90f, -age * 0.14f, true);
        // 2 layers × 2 sides × 2 strands make eight strands of slices quads; layer 0 is the wider
        // violet strand and layer 1 the thin white core on the same path.
        for (int layer = 0; layer < 2; layer++)
            for (int sign : new int[] {-1, 1})
                for (int strand = 0; strand < 2; strand++) {
                    for (int i = 0; i < slices; i++) {
                        // Strands sit 0.09 or 0.155 blocks off the axis, scaled by pulse. The
                        // wobble advances 3 radians per block and drifts with age, with amplitude
                        // 0.005 or 0.01.
                        double ta = i / (double) slices, tb = (i + 1) / (double) slices,
                                offset = (0.09 + strand * 0.065) * pulse,
                                wa = Math.sin(ta * beamLength * 3 - age * 0.55 + strand * 2) * (0.005 + strand * 0.005),
                                wb = Math.sin(tb * beamLength * 3 - age * 0.55 + strand * 2) * (0.005 + strand * 0.005);
                        Vec3 a = start.lerp(end, ta).add(s.scale(sign * (offset + wa))),
                                z = start.lerp(end, tb).add(s.scale(sign * (offset + wb)));
                        // The outer strand is drawn at 60% alpha, and each slice flickers by up to
                        // 8% with its own phase.
                        float flowAlpha = (strand == 0 ? 1 : 0.60f)
                                * (0.92f + 0.08f * (float) Math.sin(i - age));
                        if (layer == 0) ribbon(pose, buffers, ENERGY, a, z, 0.020f * pulse,
                                0.85f, 0.16f, 1, flowAlpha, 0, false);
                        else ribbon(pose, buffers, WHITE, a, z, (strand == 0 ? 0.008f : 0.004f) * pulse,
                                1, strand == 0 ? 0.85f : 0.30f, 1, flowAlpha, 0, false);
                    }
                }
    }

    /** Ribbon with an empty middle: two strips from the inner to the outer half-width.
        When cycling, the texture repeats every 1.5 blocks instead of stretching. */
    private void hollowRibbon(PoseStack pose, MultiBufferSource buffers, RenderType type,
                              Vec3 start, Vec3 end, float halfWidth, float halfHeight,
                              float r, float g, float b, float alpha, float shift, boolean cycle) {
        // Each sign draws one strip, from the inner half-width out to the outer half-height on
        // that side of the axis.
        Vec3 side = side(start, end);
        VertexConsumer vertices = buffers.getBuffer(type);
        // For a 6-block beam with cycle set, u runs from shift to shift + 4.
        float length = cycle ? (float) start.distanceTo(end) / 1.5f : 1;
        for (int sign : new int[] {-1, 1}) {
            Vec3 edge = side.scale(sign * halfWidth), tip = side.scale(sign * halfHeight);
            // v0 places the inner edge where it would fall in a solid band, so the texture keeps
            // its full-width mapping: inner 0.064 and outer 0.44 give v0 = 0.5 ± 0.073.
            float v0 = 0.5f + sign * halfWidth / (2 * halfHeight), v1 = 0.5f + sign * 0.5f;
            // shift offsets both u ends equally; darkBeam passes -age·0.14, which scrolls the
            // texture along the beam.
            point(vertices, pose, start.add(edge), shift, v0, r, g, b, alpha);
            point(vertices, pose, end.add(edge), length + shift, v0, r, g, b, alpha);
            point(vertices, pose, end.add(tip), length + shift, v1, r, g, b, alpha);
            point(vertices, pose, start.add(tip), shift, v1, r, g, b, alpha);
        }
    }

    /** The ribbon side in world space, or a stable fallback if line of sight
        is exactly parallel to the beam axis. */
    private Vec3 side(Vec3 a, Vec3 b) {
        Vec3 direction = b.subtract(a).normalize();
        Vec3 view = this.entityRenderDispatcher.camera.getPosition().subtract(a.add(b).scale(0.5));
        // The side is perpendicular to both the beam and the line to the camera at the segment
        // midpoint, so the quad faces the viewer.
        Vec3 side = direction.cross(view).normalize();
        // A length below 0.1 means the view runs nearly along the beam; the world up axis is tried
        // next, then the x axis for a vertical beam seen end-on.
        if (side.lengthSqr() < 0.01) side = direction.cross(new Vec3(0, 1, 0)).normalize();
        if (side.lengthSqr() < 0.01) side = new Vec3(1, 0, 0);
        return side;
    }

    /** Camera-facing ribbon quad along a segment. */
    private void ribbon(PoseStack pose, MultiBufferSource buffers, RenderType type,
                        Vec3 a, Vec3 b, float half, float r, float g, float bl, float al,
                        float scroll, boolean cycle) {
        // half is the half-width; v runs from 0 on one edge to 1 on the other.
        Vec3 s = side(a, b).scale(half);
        VertexConsumer vertices = buffers.getBuffer(type);
        /* When set, the texture repeats every 1.5 blocks of length. */
        float length = cycle ? (float) a.distanceTo(b) / 1.5f : 1;
        point(vertices, pose, a.subtract(s), scroll, 0, r, g, bl, al);
        point(vertices, pose, b.subtract(s), length + scroll, 0, r, g, bl, al);
        point(vertices, pose, b.add(s), length + scroll, 1, r, g, bl, al);
        point(vertices, pose, a.add(s), scroll, 1, r, g, bl, al);
    }

    /**
     * Three stacked billboards: a wide dim glow at 1.8× size, the flare itself, and a near-white
     * core at 0.45×.
     */
    private void flare(PoseStack pose, MultiBufferSource buffers, Vec3 position,
                       float size, float alpha) {
        billboard(pose, buffers, GLOW, position, size * 1.8f, 0.56f, 0.08f, 1, alpha * 0.8f);
        billboard(pose, buffers, FLARE, position, size, 0.95f, 0.4f, 1, alpha);
        billboard(pose, buffers, FLARE, position, size * 0.45f, 1, 0.96f, 1, alpha);
    }

    private void impactFlare(PoseStack pose, MultiBufferSource buffers, Vec3 position,
                             float size, float age) {
        // The pulse stays within 0.88..1.0, scaling the glow alpha and the flare and sparkle
        // sizes.
        float pulse = 0.94f + 0.06f * (float) Math.sin(age * 0.55);
        billboard(pose, buffers, GLOW, position, size * 1.65f, 0.68f, 0.09f, 1, 0.72f * pulse);
        billboard(pose, buffers, FLARE, position, size * pulse, 0.85f, 0.18f, 1, 0.95f);
        billboard(pose, buffers, SPARKLE, position, size * 0.52f * pulse, 1, 0.72f, 1, 1);
    }

    private void billboard(PoseStack pose, MultiBufferSource buffers, RenderType type,
                           Vec3 position, float size, float r, float g, float b, float alpha) {
        pose.pushPose();
        pose.translate(position.x, position.y, position.z);
        // Rotating by the camera orientation turns the XY square toward the viewer; push and pop
        // keep this local to one quad.
        pose.mulPose(this.entityRenderDispatcher.cameraOrientation());
        VertexConsumer vertices = buffers.getBuffer(type);
        // size is the full edge length of the square.
        float half = size * 0.5f;
        point(vertices, pose, new Vec3(-half, -half, 0), 0, 1, r, g, b, alpha);
        point(vertices, pose, new Vec3(half, -half, 0), 1, 1, r, g, b, alpha);
        point(vertices, pose, new Vec3(half, half, 0), 1, 0, r, g, b, alpha);
        point(vertices, pose, new Vec3(-half, half, 0), 0, 0, r, g, b, alpha);
        pose.popPose();
    }

    /** Glow patches on the ground below the beam and around a block impact. The
        raycasts are cached and redone every 3 ticks or when the beam moves. */
    private void renderSpill(BeaconChannelEntity entity, PoseStack pose,
                             MultiBufferSource buffers, Vec3 start, Vec3 end) {
        Spill cached = spill.get(entity);
        long now = entity.level().getGameTime();
        // The raycasts are redone when no cache exists, three ticks have passed, or either beam
        // end has moved more than 0.5 blocks (squared distance 0.25).
        if (cached == null || now - cached.tick >= 3 || cached.start.distanceToSqr(start) > 0.25
                || cached.end.distanceToSqr(end) > 0.25) {
            List<Surface> surfaces = new ArrayList<>();
            double length = start.distanceTo(end);
            // About one sample per block, clamped to 1..64 steps with both ends included: a
            // 10.2-block beam gives 11 steps and 12 samples.
            int steps = Math.min(64, Math.max(1, (int) Math.ceil(length)));
            for (int i = 0; i <= steps; i++) {
                Vec3 point = start.lerp(end, i / (double) steps);
                // Each sample casts 4 blocks straight down against block colliders, ignoring
                // fluids; a hit adds a floor patch raised 0.012 to avoid z-fighting.
                BlockHitResult floor = entity.level().clip(new ClipContext(point, point.add(0, -4, 0),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
                if (floor.getType() != HitResult.Type.MISS)
                    surfaces.add(new Surface(floor.getLocation().add(0, 0.012, 0), new Vec3(0, 1, 0), false));
            }
            if (entity.impact()) {
                Vec3 beamDir = end.subtract(start).normalize();
                // The ray runs 0.08 past the endpoint so it reaches the face the beam ends on.
                BlockHitResult hit = entity.level().clip(new ClipContext(start, end.add(beamDir.scale(0.08)),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
                if (hit.getType() != HitResult.Type.MISS) {
                    Vec3 normal = Vec3.atLowerCornerOf(hit.getDirection().getNormal());
                    surfaces.add(new Surface(hit.getLocation().add(normal.scale(0.013)), normal, true));
                    /* Probe the eight spots around the hit on the struck face. */
                    Vec3 u = Math.abs(normal.y) > 0.5 ? new Vec3(1, 0, 0)
                            : normal.cross(new Vec3(0, 1, 0)).normalize();
                    Vec3 v = normal.cross(u);
                    // Rays start 0.55 out from the face and aim 0.65 to the side and 0.45 behind
                    // it, so they can land on the struck face, neighbouring blocks or faces around
                    // a corner.
                    Vec3 light = hit.getLocation().add(normal.scale(0.55));
                    for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) {
                        if (x == 0 && y == 0) continue;
                        Vec3 target = hit.getLocation().add(u.scale(x * 0.65)).add(v.scale(y * 0.65))
                                .subtract(normal.scale(0.45));
                        BlockHitResult spot = entity.level().clip(new ClipContext(light, target,
                                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
                        if (spot.getType() == HitResult.Type.MISS) continue;
                        Vec3 spotNormal = Vec3.atLowerCornerOf(spot.getDirection().getNormal());
                        surfaces.add(new Surface(spot.getLocation().add(spotNormal.scale(0.015)),
                                spotNormal, true));
                    }
                }
            }
            cached = new Spill(now, start, end, surfaces);
            spill.put(entity, cached);
        }
        // Patches are drawn every frame from the cache, whether or not it was just rebuilt. Floor
        // patches are 2.2 blocks wide at alpha 0.12; impact patches are 1.5 wide with alpha
        // pulsing near 0.32.
        VertexConsumer vertices = buffers.getBuffer(GLOW);
        for (Surface surface : cached.surfaces) {
            Vec3 u = Math.abs(surface.normal.y) > 0.5 ? new Vec3(1, 0, 0)
                    : surface.normal.cross(new Vec3(0, 1, 0)).normalize();
            Vec3 v = surface.normal.cross(u);
            u = u.scale(surface.impact ? 0.75 : 1.1);
            v = v.scale(surface.impact ? 0.75 : 1.1);
            float alpha = surface.impact ? 0.32f * (0.94f + 0.06f * (float) Math.sin(entity.age() * 0.55)) : 0.12f;
            point(vertices, pose, surface.pos.subtract(u).subtract(v), 0, 0, 0.50f, 0.025f, 1, alpha);
            point(vertices, pose, surface.pos.subtract(u).add(v), 0, 1, 0.50f, 0.025f, 1, alpha);
            point(vertices, pose, surface.pos.add(u).add(v), 1, 1, 0.50f, 0.025f, 1, alpha);
            point(vertices, pose, surface.pos.add(u).subtract(v), 1, 0, 0.50f, 0.025f, 1, alpha);
        }
    }

    private static void point(VertexConsumer vertices, PoseStack pose, Vec3 p,
                              float u, float v, float r, float g, float b, float alpha) {
        // Alpha is clamped to 0..1, the light value is the packed full-brightness lightmap
        // coordinate so every effect ignores world lighting, and the normal always points up.
        vertices.addVertex(pose.last().pose(), (float) p.x, (float) p.y, (float) p.z)
                .setColor(r, g, b, Mth.clamp(alpha, 0.0F, 1.0F)).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880).setNormal(pose.last(), 0, 1, 0);
    }

    /* Culls against the box spanning the whole beam, from origin to endpoint. */
    @Override public boolean shouldRender(BeaconChannelEntity e, Frustum frustum,
                                          double camX, double camY, double camZ) {
        // Inflating by 2 keeps flares and sparks near either end from being culled when the beam
        // line itself is just off screen.
        return frustum.isVisible(new AABB(e.origin(), e.endpoint()).inflate(2));
    }

    @Override
    public ResourceLocation getTextureLocation(BeaconChannelEntity entity) { return BeaconRenderTypes.texture("core"); }
}
