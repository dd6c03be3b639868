package dev.vellarex.client.beacon;

import dev.vellarex.VellaRex;
import dev.vellarex.beacon.BeaconChannelEntity;
import dev.vellarex.beacon.BeaconMovement;
import dev.vellarex.common.TotemSounds;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/**
 * Client-only polish for the Beacon channel: a live channel loop, hit feedback
 * when the beam lands, drifting impact flecks, and the arm pose on the firing
 * player.
 *
 * <p>Every sound started here is bound to its entity and stops itself once the
 * entity stops firing, is removed or leaves the current world; a world change
 * stops them all.</p>
 */
@EventBusSubscriber(modid = "dungeons_totems", value = Dist.CLIENT)
public final class BeaconClientEffects {

    private BeaconClientEffects() {}

    /**
     * kind defaults to 0 for drifting motes; shield contact uses 1 for sparks and 2 for embers.
     * born is game time, and life is in ticks.
     */
    record Fleck(int beam, Vec3 pos, Vec3 velocity, long born, int life, float size, float r, float g, float b,
                 int kind) {

        Fleck(int beam, Vec3 pos, Vec3 velocity, long born, int life, float size, float r, float g, float b) {
            this(beam, pos, velocity, born, life, size, r, g, b, 0);
        }
    }

    /**
     * Keyed by beam entity id, so each beam has at most one hum and one sizzle at a time.
     */
    private static final Map<Integer, BeamLoop> LOOPS = new HashMap<>();
    private static final Map<Integer, GlassLoop> GLASS_LOOPS = new HashMap<>();
    /** Active flecks, oldest first. */
    static final ArrayDeque<Fleck> FLECKS = new ArrayDeque<>();
    /**
     * addFleck drops the oldest fleck once this many are live, so bursts never grow the deque past
     * the cap.
     */
    private static final int MAX_FLECKS = 512;
    /**
     * Each mob's hurtTime from the previous tick. A rise over this value marks a fresh hit.
     */
    private static final Map<Integer, Integer> HURT = new HashMap<>();
    /**
     * Game time of each mob's latest fresh hit, read by hitFlash.
     */
    private static final Map<Integer, Long> FLASHES = new HashMap<>();
    /**
     * Compared by reference. Any change, including to or from null, resets all state in tick.
     */
    private static ClientLevel lastLevel;
    /** The channeling entity whose model is currently rendering, if any. */
    private static LivingEntity renderedHolder;

    /** White-flash strength for a channel target this frame, 1 → 0 over two ticks. */
    static float hitFlash(LivingEntity mob, float partialTick) {
        Long at = FLASHES.get(mob.getId());
        if (at == null) return 0f;
        // Example: a hit at tick 100 gives 1 at partial 0 of tick 100, 1 - 1.5/2 = 0.25 at tick
        // 101 partial 0.5, and 0 from tick 102.
        return Math.max(0f, 1f - (mob.level().getGameTime() - at + partialTick) / 2f);
    }

    /**
     * {@code true} while the item being drawn sits in the hand the rendering
     * holder is channeling the Beacon with.
     */
    static boolean renderingChannelHolder(ItemDisplayContext display) {
        if (renderedHolder == null || !renderedHolder.isUsingItem()
                || !renderedHolder.getUseItem().is(VellaRex.BEACON.get())) return false;
        HumanoidArm arm = renderedHolder.getMainArm();
        // The used hand maps to the main arm, or to the opposite arm when it is the off hand.
        if (renderedHolder.getUsedItemHand() == InteractionHand.OFF_HAND) arm = arm.getOpposite();
        return arm == HumanoidArm.LEFT
                ? display == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                : display == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
    }

    @SubscribeEvent
    public static void livingPre(RenderLivingEvent.Pre<?, ?> event) {
        // Set in Pre and cleared in Post, so it holds only while one entity's model renders.
        renderedHolder = BeaconArmPose.channeling(event.getEntity()) ? event.getEntity() : null;
        // a channeling player is drawn with the body turned to the aim, and its
        // render pose is captured for the grip:
        if (renderedHolder != null && event.getEntity() instanceof AbstractClientPlayer cp) {
            BeaconArmPose.alignBodyWithAim(cp);
            BeaconGrip.begin(cp, event.getPoseStack());
        }
    }

    @SubscribeEvent
    public static void livingPost(RenderLivingEvent.Post<?, ?> event) {
        // Runs for every player, channeling or not. Removing an absent capture does nothing.
        if (event.getEntity() instanceof AbstractClientPlayer cp) BeaconGrip.end(cp);
        renderedHolder = null;
    }

    /** Draws the held beams queued during entity rendering once all entities are done. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void levelStage(final RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            // LOWEST priority puts this after other listeners of the stage. By then every grip
            // recorded during entity rendering this frame is in place.
            BeaconGrip.flush();
        }
    }

    /**
     * First-person: both vanilla hands are cancelled while channeling and the
     * channel hand is drawn by {@link BeaconHands}.
     */
    @SubscribeEvent
    public static void hand(final RenderHandEvent event) {
        final var player = Minecraft.getInstance().player;
        if (player == null || !BeaconArmPose.channeling(player)) return;
        // Both hand events are cancelled, but only the used hand is redrawn. The other hand stays
        // hidden.
        event.setCanceled(true);
        if (event.getHand() == player.getUsedItemHand()) BeaconHands.render(event);
    }

    /**
     * Channel movement. The input is scaled up while channeling; in the air it
     * is first capped to unit length and scaled further by the Beacon's
     * movement-speed modifier.
     */
    @SubscribeEvent
    public static void movement(final MovementInputUpdateEvent event) {
        if (!event.getEntity().isUsingItem()
                || !event.getEntity().getUseItem().is(VellaRex.BEACON.get())
                || event.getEntity().isPassenger()) return;
        // Example: in the air, input (1, 1) has length 1.414 and is cut to 0.707 each, then ×5
        // gives 3.54. A modifier amount of 0.2 raises the scale to 6.
        float scale = 5f;
        final boolean aerial = !event.getEntity().onGround() || event.getEntity().getAbilities().flying;
        if (aerial) {
            final float length = (float) Math.hypot(event.getInput().leftImpulse, event.getInput().forwardImpulse);
            if (length > 1f) {
                event.getInput().leftImpulse /= length;
                event.getInput().forwardImpulse /= length;
            }
            final var speed = event.getEntity().getAttribute(Attributes.MOVEMENT_SPEED);
            final var modifier = speed == null ? null : speed.getModifier(BeaconMovement.MODIFIER_ID);
            if (modifier != null) scale *= (float) (1.0 + modifier.amount());
        }
        event.getInput().leftImpulse *= scale;
        event.getInput().forwardImpulse *= scale;
    }

    @SubscribeEvent
    public static void tick(final ClientTickEvent.Post event) {
        final var mc = Minecraft.getInstance();
        // every sound cue dies with its world:
        if (mc.level != lastLevel) {
            GLASS_LOOPS.values().forEach(mc.getSoundManager()::stop);
            GLASS_LOOPS.clear();
            LOOPS.values().forEach(mc.getSoundManager()::stop);
            LOOPS.clear();
            FLECKS.clear();
            HURT.clear();
            FLASHES.clear();
            lastLevel = mc.level;
        }
        if (mc.level == null || mc.isPaused()) return;

        // the body alignment follows its channel on ticks, not just on drawn frames:
        for (final var player : mc.level.players())
            BeaconArmPose.alignBodyWithAim(player);

        final long now = mc.level.getGameTime();
        // A fleck goes when its life is spent or its beam entity is no longer in the world.
        FLECKS.removeIf(f -> now - f.born >= f.life || mc.level.getEntity(f.beam) == null);

        // drop flashes whose window has lapsed:
        FLASHES.entrySet().removeIf(e -> now - e.getValue() > 2);

        // Only mobs touched this tick. It replaces HURT at the end, so a mob that leaves the beam
        // loses its old hurtTime.
        final Map<Integer, Integer> hurtNow = new HashMap<>();

        // stop the hum of beams that ended:
        LOOPS.entrySet().removeIf(e -> {
            // The loops stop themselves in their own tick too. Stopping here also removes the map
            // entry so the beam can start a new loop later.
            if (e.getValue().entity.isRemoved() || !e.getValue().entity.firing()) {
                mc.getSoundManager().stop(e.getValue());
                return true;
            }
            return false;
        });

        GLASS_LOOPS.entrySet().removeIf(e -> {
            if (!e.getValue().active()) {
                mc.getSoundManager().stop(e.getValue());
                return true;
            }
            return false;
        });

        for (final var entity : mc.level.entitiesForRendering()) {
            if (!(entity instanceof BeaconChannelEntity beam)) continue;

            // A beam that is not firing only shows the charge wisp. Its loops were dropped above
            // and are not restarted by the continue.
            if (!beam.firing()) {
                // held charge: a wisp drawn in toward the beam origin
                final var r = mc.level.random;
                final double a = r.nextDouble() * Math.PI * 2.0;
                final var wisp = new Vec3(Math.cos(a) * 0.55, (r.nextDouble() - 0.5) * 0.6, Math.sin(a) * 0.55);
                final var o = beam.origin();
                // Velocity is -0.2 × the offset, so each wisp moves toward the origin.
                final var fx = mc.particleEngine.createParticle(ParticleTypes.END_ROD,
                        o.x + wisp.x, o.y + wisp.y, o.z + wisp.z, -wisp.x * 0.2, -wisp.y * 0.2, -wisp.z * 0.2);
                if (fx != null) {
                    fx.setColor(0.75F, 0.12F, 1.0F);
                    fx.scale(0.45F);
                    fx.setLifetime(5);
                }
                continue;
            }

            // A non-negative shieldId marks contact with a shield.
            if (beam.shieldId() >= 0) {
                if (!GLASS_LOOPS.containsKey(beam.getId())) {
                    final var g = new GlassLoop(beam);
                    GLASS_LOOPS.put(beam.getId(), g);
                    mc.getSoundManager().play(g);
                }
                // sparks off the shield where the beam meets it:
                final var r = mc.level.random;
                final var normal = beam.contactNormal();
                // Set 0.025 out along the normal so the flecks start just off the surface.
                final var at = beam.endpoint().add(normal.scale(0.025));
                for (int i = 0; i < 2; i++) {
                    // thrown out along the contact normal:
                    final var vel = normal
                            .scale(0.08 + r.nextDouble() * 0.1)
                            .add((r.nextDouble() - 0.5) * 0.08, r.nextDouble() * 0.1, (r.nextDouble() - 0.5) * 0.08);
                    addFleck(new Fleck(beam.getId(), at, vel, now, 8, 0.07F, 1f, 1f, 1f, 1));
                }
                // every third tick a slower, longer-lived ember rising from the contact:
                if (beam.age() % 3 == 0) {
                    final var ember = normal.scale(0.08).add(0.0, 0.055, 0.0);
                    addFleck(new Fleck(beam.getId(), at, ember, now, 16, 0.1F, 1f, 1f, 1f, 2));
                }
            }

            // Put into the map before play, so later ticks see the loop and never start a second
            // one.
            if (!LOOPS.containsKey(beam.getId())) {
                final var loop = new BeamLoop(beam);
                LOOPS.put(beam.getId(), loop);
                mc.getSoundManager().play(loop);
            }

            if (beam.impact() && beam.age() % 3 == 0) {
                // sparks just in front of a solid impact:
                final var d = beam.endpoint().subtract(beam.origin()).normalize();
                impactSparks(beam, beam.endpoint().subtract(d.scale(0.08)), 4);
            }

            // contact sparks, set back toward the source:
            for (final var mob : BeaconContacts.hitMobs(beam)) {
                // Where the segment enters the mob's box. When the origin is inside the box, the
                // clip finds nothing and the origin is used.
                final var entry = mob.getBoundingBox().clip(beam.origin(), beam.endpoint()).orElse(beam.origin());
                // Offsetting by mob id spreads mobs across ticks. Each mob sparks every fourth
                // tick.
                if ((beam.age() + mob.getId()) % 4 == 0) {
                    final var d = beam.endpoint().subtract(beam.origin()).normalize();
                    impactSparks(beam, entry.subtract(d.scale(0.06)), 2);
                }

                hurtNow.put(mob.getId(), mob.hurtTime);
                final int prev = HURT.getOrDefault(mob.getId(), 0);
                // each direct hit-frame flashes white and spends a spark
                // shower at the contact point:
                if (mob.hurtTime > prev) {
                    FLASHES.put(mob.getId(), now);
                    final var at = mob.getBoundingBox().clip(beam.origin(), beam.endpoint())
                            .orElse(mob.getBoundingBox().getCenter());
                    flecks(mc, beam, at, 9, true);
                }
            }

            // motes drifting off the length of the beam
            final var d = beam.endpoint().subtract(beam.origin());
            final var axis = d.normalize();
            final var r = mc.level.random;
            // longer beams throw more motes, up to ten:
            final int n = Math.min(10, 2 + (int) (d.length() / 3.0));
            for (int i = 0; i < n; i++) {
                // a random point along the beam, pushed out radially:
                final double t = r.nextDouble();
                var radial = new Vec3(r.nextDouble() - 0.5, r.nextDouble() - 0.5, r.nextDouble() - 0.5);
                // Removing the axis component keeps the push perpendicular to the beam.
                radial = radial.subtract(axis.scale(radial.dot(axis))).normalize();
                // The offset grows from 0.12 at the origin to 0.24 at the endpoint.
                final double reach = 0.12 + t * 0.12;
                final var at = beam.origin().add(d.scale(t)).add(radial.scale(reach));
                // drift outward and a little along the beam
                final var vel = radial.scale(0.012 + t * 0.045)
                        .add(axis.scale(0.02 + r.nextDouble() * 0.05));
                // Motes live 7–12 ticks and are 0.055–0.11 in size.
                addFleck(new Fleck(beam.getId(), at, vel, now, 7 + r.nextInt(6),
                        0.055f + r.nextFloat() * 0.055f, 1f, 0.78f, 1f));
            }
        }

        HURT.clear();
        HURT.putAll(hurtNow);
    }

    private static void addFleck(final Fleck fleck) {
        // Evicts the oldest first, matching FLECKS being oldest-first.
        if (FLECKS.size() >= MAX_FLECKS) FLECKS.removeFirst();

        FLECKS.addLast(fleck);
    }

    private static void impactSparks(BeaconChannelEntity beam, Vec3 at, int count) {
        // seeded from the beam age and the point:
        final var r = new Random(31L * beam.age() + Double.doubleToLongBits(at.x + at.y * 7 + at.z * 13));
        for (int i = 0; i < count; i++) {
            addFleck(new Fleck(beam.getId(), at,
                    new Vec3((r.nextDouble() - 0.5) * 0.16, r.nextDouble() * 0.13, (r.nextDouble() - 0.5) * 0.16),
                    beam.level().getGameTime(), 8 + r.nextInt(5), 0.07F + r.nextFloat() * 0.07F, 0.9f, 0.3f, 1f));
        }
    }

    private static void flecks(Minecraft mc, BeaconChannelEntity beam, Vec3 at, int count, boolean warm) {
        final var r = mc.level.random;
        for (int i = 0; i < count; i++) {
            final var vel = new Vec3((r.nextDouble() - 0.5) * 0.22, r.nextDouble() * 0.15, (r.nextDouble() - 0.5) * 0.22);
            // Life is 6–12 ticks. warm shifts the colour from pale to orange.
            addFleck(new Fleck(beam.getId(), at, vel, mc.level.getGameTime(), 6 + r.nextInt(7),
                    0.06F + r.nextFloat() * 0.1F, 1f, warm ? 0.4f : 0.8f, warm ? 0.28f : 1f));
        }
    }

    /** The beam sizzling where it meets a shield, following the contact point. */
    private static final class GlassLoop extends AbstractTickableSoundInstance {

        final BeaconChannelEntity entity;

        GlassLoop(final BeaconChannelEntity entity) {
            super(TotemSounds.SHIELD_BEAM_SIZZLE.get(), SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
            this.entity = entity;
            looping = true;
            delay = 0;
            volume = 0.36f;
            // Ticking once here places the sound at its source before it first plays.
            tick();
        }

        boolean active() {
            // The level check stops the sound when its beam belongs to a world other than the
            // current one.
            return !entity.isRemoved() && entity.firing() && entity.shieldId() >= 0
                    && Minecraft.getInstance().level == entity.level();
        }

        @Override
        public void tick() {
            if (!active()) {
                stop();
                return;
            }
            final var impact = entity.endpoint();
            x = impact.x;
            y = impact.y;
            z = impact.z;
        }
    }

    /** The beam's hum, riding the origin and lapping gently as it channels. */
    private static final class BeamLoop extends AbstractTickableSoundInstance {
        final BeaconChannelEntity entity;

        BeamLoop(final BeaconChannelEntity entity) {
            super(TotemSounds.BEACON_LOOP.get(), SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
            this.entity = entity;
            looping = true;
            delay = 0;
            volume = 0.55f;
            tick();
        }

        @Override
        public void tick() {
            // Same end conditions as GlassLoop, apart from the shield.
            if (entity.isRemoved() || !entity.firing() || Minecraft.getInstance().level != entity.level()) stop();
            else {
                final var origin = entity.origin();
                x = origin.x;
                y = origin.y;
                z = origin.z;
                // a slow pitch wobble over the beam's age:
                pitch = 0.98f + 0.025f * (float) Math.sin(entity.age() * 0.12);
            }
        }
    }
}
