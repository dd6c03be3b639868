/*
 * Adds a camera shake to the client view from nearby beam entities and from shields that are
 * breaking. The client tick handler advances a tick counter that stops while the game is paused
 * and prunes per-entity state, clearing all of it when the level changes. The camera-angle handler
 * walks the rendered entities, updates that state, turns each entity into angles weighted by
 * distance, and adds the mixed result to the event's yaw, pitch and roll. Both handlers share the
 * two maps, lastLevel and ticks, and the camera handler does nothing until a tick has recorded the
 * current level.
 */
package dev.vellarex.client.beacon;

import dev.vellarex.beacon.BeaconChannelEntity;
import dev.vellarex.beacon.BeaconShakeMath;
import dev.vellarex.common.TotemClientConfig;
import dev.vellarex.common.TotemConfig;
import dev.vellarex.shielding.ShieldingTotemEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/** Maps live beam entities and breaking shields to additive camera kicks. */
@EventBusSubscriber(modid = "dungeons_totems", value = Dist.CLIENT)
public final class BeaconShake {
    /**
     * Per-beam state keyed by the entity instance; entries are created on first sighting in camera
     * and dropped in tick once the beam is removed or belongs to another level.
     */
    private static final Map<BeaconChannelEntity, Channel> CHANNELS = new HashMap<>();
    private static final Map<ShieldingTotemEntity, ShieldPop> SHIELDS = new HashMap<>();
    /**
     * Compared by identity each tick to detect a world switch or disconnect.
     */
    private static ClientLevel lastLevel;
    /**
     * Client ticks counted since the level last changed; with the partial tick added it gives the
     * fractional time used for every channel timestamp.
     */
    private static long ticks;

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // A new or null level wipes all state, so time restarts at zero and entities from the old
        // world cannot linger.
        if (mc.level != lastLevel) {
            CHANNELS.clear();
            SHIELDS.clear();
            ticks = 0;
            lastLevel = mc.level;
        }
        if (mc.level == null || mc.isPaused()) return; // freeze time with the Minecraft clock
        ticks++;
        CHANNELS.keySet().removeIf(beam -> beam.isRemoved() || beam.level() != mc.level);
        SHIELDS.keySet().removeIf(shield -> shield.isRemoved() || shield.level() != mc.level);
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        // Until tick has recorded this level, ticks may still belong to the previous world, so no
        // shake is applied.
        if (mc.level == null || mc.player == null || mc.level != lastLevel) return;

        // For example, 40 counted ticks with a partial tick of 0.25 give now = 40.25.
        double now = ticks + event.getPartialTick();
        float partial = (float) event.getPartialTick();
        Vec3 listener = mc.player.getPosition(partial);
        BeaconShakeMath.Mixer mixer = new BeaconShakeMath.Mixer();

        for (Entity entity : mc.level.entitiesForRendering()) {
            if (entity instanceof ShieldingTotemEntity shield && !shield.isRemoved()) {
                // A shield shakes only if it was seen intact before breaking; one already breaking
                // on first sight gets enabled false and never contributes.
                ShieldPop pop = SHIELDS.computeIfAbsent(shield, ignored -> new ShieldPop());
                if (!shield.isBreaking()) pop.sawIntact = true;
                if (shield.isBreaking() && !pop.broken) {
                    pop.broken = true;
                    pop.enabled = pop.sawIntact;
                }
                double elapsed = shield.breakAge(partial);
                // The kick window is breakAge values in [0, 4); anything outside it adds nothing.
                if (!pop.enabled || elapsed < 0.0 || elapsed >= 4.0) continue;
                double distance = listener.distanceTo(shield.position().add(shield.breakOrigin()));
                double weight = BeaconShakeMath.attenuation(distance,
                        TotemConfig.BEACON_SHAKE_RADIUS.get(), false);
                // Scaling by 1.5 compresses the kick curve, so elapsed 4 samples kick time 6.
                double trauma = BeaconShakeMath.kick(elapsed * 1.5);
                // The seed comes from the UUID, so each entity's noise stays the same from frame
                // to frame.
                long seed = shield.getUUID().getLeastSignificantBits();
                BeaconShakeMath.Angles angles = new BeaconShakeMath.Angles(
                        0.07 * BeaconShakeMath.noise(elapsed * 0.65, seed) * trauma,
                        -0.28 * trauma,
                        0.065 * trauma);
                mixer.add(angles, weight);
                continue;
            }
            if (!(entity instanceof BeaconChannelEntity beam) || beam.isRemoved() || beam.age() >= beam.durationTicks()) continue;

            // appeared is the fractional time of the first frame this beam was seen.
            Channel channel = CHANNELS.computeIfAbsent(beam, ignored -> new Channel(now));
            if (!beam.firing()) channel.sawCharge = true;
            if (beam.firing() && !channel.fired) {
                channel.fired = true;
                // Record the firing edge only if the charge was seen or firing began within the last two ticks;
                // otherwise the blast kick is skipped for this beam.
                if (channel.sawCharge || beam.age() - beam.chargeTicks() <= 2) channel.firingStarted = now;
            }

            Player owner = beam.owner();
            // Distance is measured to the owning player when there is one, otherwise to the beam
            // itself.
            double distance = listener.distanceTo(owner == null ? beam.getPosition(partial) : owner.getPosition(partial));
            // The last argument is true when the local player owns the beam.
            double weight = BeaconShakeMath.attenuation(distance,
                    TotemConfig.BEACON_SHAKE_RADIUS.get(), beam.ownerId() == mc.player.getId());
            // Fade-in over two ticks: the smoothstep input reaches 1 two ticks after the beam
            // appeared, and is 0.5 one tick after.
            weight *= BeaconShakeMath.smoothstep((now - channel.appeared) / 2.0);
            if (weight <= 0.0) continue;

            long seed = beam.getUUID().getLeastSignificantBits();
            // NaN (missed firing edge) yields no blast kick.
            double kickTime = Double.isNaN(channel.firingStarted) ? -1.0 : now - channel.firingStarted;
            mixer.add(BeaconShakeMath.sample(now, kickTime, seed), weight);
        }

        // The overall scale combines the player's screen effect option, the client intensity
        // setting and the common maximum strength.
        double scale = BeaconShakeMath.scale(mc.options.screenEffectScale().get(),
                TotemClientConfig.BEACON_SHAKE_INTENSITY.get(),
                TotemConfig.BEACON_SHAKE_MAX_STRENGTH.get());
        BeaconShakeMath.Angles angles = mixer.result(scale);
        // The angles are added to the existing ones, so other camera modifiers are kept.
        event.setYaw(event.getYaw() + (float) angles.yaw());
        event.setPitch(event.getPitch() + (float) angles.pitch());
        event.setRoll(event.getRoll() + (float) angles.roll());
    }

    /**
     * Timing state for one beam, measured on the same fractional clock as now; firingStarted stays
     * NaN until a firing edge is accepted.
     */
    private static final class Channel {
        final double appeared;
        boolean fired;
        boolean sawCharge;
        double firingStarted = Double.NaN;
        Channel(double appeared) { this.appeared = appeared; }
    }

    /**
     * Break tracking for one shield; enabled is decided once, at the first frame the shield is
     * seen breaking.
     */
    private static final class ShieldPop {
        boolean sawIntact;
        boolean broken;
        boolean enabled;
    }

    private BeaconShake() {
    }
}
