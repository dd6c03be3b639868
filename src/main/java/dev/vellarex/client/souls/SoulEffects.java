/*
 * Animates soul orbs on the client that fly from a point in the world to a target entity, and
 * triggers the arrival sound and the HUD icon animation. Each client tick takes pending flights
 * from SoulWisp into a capped static orb list. It then advances every orb through a staggered
 * start, a rise, a short hover, a curved flight and a fading burst. Souls reaching the local
 * player feed ArrivalSound, which picks the cue volume. renderFinal draws the same list in two
 * passes: glow discs with trails, then textured cores. All state is static and is wiped when the
 * level changes or the player logs out.
 */
package dev.vellarex.client.souls;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.vellarex.client.common.ArtifactEffects;
import dev.vellarex.common.TotemSounds;
import dev.vellarex.souls.SoulSettings;
import dev.vellarex.souls.SoulWisp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "dungeons_totems", value = Dist.CLIENT)
public final class SoulEffects {
    /**
     * Shared by tick and renderFinal; the oldest orbs sit at the front, so a lower capacity drops
     * them first.
     */
    private static final List<Orb> ORBS = new ArrayList<>();
    private static final SoulVisualRules.ArrivalSound SOUND = new SoulVisualRules.ArrivalSound();
    /**
     * Level seen on the last tick; any change, including to or from null, resets every orb and the
     * sound state.
     */
    private static Level previous;
    /**
     * An orb's index is its slot within its packet and sets both its launch delay and how far its
     * path fans out.
     */
    private static final class Orb {
        final SoulWisp packet;
        final int index;
        int age;
        /**
         * Earlier positions, newest first, capped at 2, 6 or 10 by the particle setting.
         */
        final List<Vec3> trail = new ArrayList<>(10);
        Vec3 position, old;
        /**
         * Age starts negative so orbs of one packet launch two ticks apart: index 0 starts at -1
         * and is visible after one tick, while index 2 starts at -5 and waits five ticks.
         */
        Orb(SoulWisp packet, int index) { this.packet = packet; this.index = index; age = -index * 2 - 1; position = old = new Vec3(packet.x(), packet.y(), packet.z()); }
    }
    /**
     * Orbs, sound throttle, wisp data and icon animation are reset together so none outlives the
     * others.
     */
    private static void clear() { ORBS.clear(); SOUND.clear(); SoulWisp.clear(); SoulHud.ICON_ANIMATION.clear(); }

    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { SoulSettings.clear(); clear(); previous = null; }

    @SubscribeEvent public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The reset runs before the null and pause check, so leaving a world still clears state
        // even though the tick then returns.
        if (previous != mc.level) { clear(); previous = mc.level; }
        if (mc.level == null || mc.isPaused()) return;
        SoulHud.ICON_ANIMATION.tick();
        int setting = mc.options.particles().get().getId();
        // Capacity is 48, 24 or 8 for setting 0, 1 or 2; the loop below trims from the front when
        // the setting has dropped.
        int capacity = SoulVisualRules.capacity(setting);
        while (ORBS.size() > capacity) ORBS.remove(0);
        // arrivingSouls sums the souls carried by orbs that reach the local player on this tick.
        long now = mc.level.getGameTime(); int arrivingSouls = 0;
        List<SoulWisp.Flight> flights = SoulWisp.flights(mc.level);
        for (SoulWisp.Flight flight : flights) {
            SoulWisp packet = flight.packet();
            // Flights whose target is not loaded make no orbs.
            if (mc.level.getEntity(packet.target()) == null) continue;
            // Orbs per packet are also cut to the room left, e.g. 9 souls at setting 0 want 3
            // orbs, but with 47 of 48 slots used only 1 is added.
            int count = Math.min(SoulVisualRules.orbs(packet.count(), setting), capacity - ORBS.size());
            for (int n = 0; n < count; n++) ORBS.add(new Orb(packet, n));
        }
        flights.clear();
        for (Iterator<Orb> iterator = ORBS.iterator(); iterator.hasNext();) {
            // Age advances before any check, so hidden orbs still count up toward launch.
            Orb orb = iterator.next(); int age = ++orb.age;
            Entity target = mc.level.getEntity(orb.packet.target());
            // An orb is removed once its target is gone or dead, or once age passes 42 (36 flight
            // ticks plus 6 burst ticks).
            if (target == null || !target.isAlive() || age > SoulVisualRules.ARRIVAL + SoulVisualRules.BURST) { iterator.remove(); continue; }
            // Orbs still waiting on their stagger keep their start position and are not drawn.
            if (age < 0) continue;
            // Saving old before moving lets the renderer interpolate across this tick's step.
            orb.old = orb.position;
            // Once arrived, the orb stops moving and its trail shrinks by one point per tick.
            if (age <= SoulVisualRules.ARRIVAL) {
                orb.trail.add(0, orb.position);
                while (orb.trail.size() > (setting == 2 ? 2 : setting == 1 ? 6 : 10)) orb.trail.remove(orb.trail.size() - 1);
                // Orbs fan out 2.4 radians apart, offset by the target id; t stays 0 until age 12
                // and then eases to 1 at age 36.
                double t = SoulVisualRules.progress(age), angle = orb.index * 2.4 + orb.packet.target() * 0.7,
                    spread = 0.22 + orb.index * 0.06;
                Vec3 start = new Vec3(orb.packet.x(), orb.packet.y(), orb.packet.z());
                // Index 0 rises 0.85 and moves 0.22 outward; index 2 rises 0.99 and moves 0.34
                // outward.
                Vec3 raised = start.add(Math.cos(angle) * spread, 0.85 + orb.index * 0.07, Math.sin(angle) * spread);
                // The end point is re-read every tick, so the orb follows a moving target.
                Vec3 end = target.position().add(0, 0.85, 0);
                // Ages 0–7 ease out toward the raised point (age 4 covers 1-0.5² = 0.75 of it).
                // Ages 8–12 bob in place. After that the arc bulges by sin(tπ), up to 0.65
                // sideways and 0.45 up, and is zero at both ends.
                if (age < 8) orb.position = start.lerp(raised, 1 - Math.pow(1 - age / 8.0, 2)); // eruption
                else if (age <= 12) orb.position = raised.add(0, Math.sin((age - 8) * Math.PI / 4) * 0.035, 0); // hover
                else orb.position = raised.lerp(end, t).add(Math.cos(angle) * Math.sin(t * Math.PI) * 0.65, Math.sin(t * Math.PI) * 0.45, Math.sin(angle) * Math.sin(t * Math.PI) * 0.65);
            } else if (!orb.trail.isEmpty()) orb.trail.remove(orb.trail.size() - 1);
            // Only the exact tick age equals 36 counts an orb; the sum is taken in long and capped
            // so it cannot wrap.
            if (age == SoulVisualRules.ARRIVAL && target == mc.player) arrivingSouls = (int) Math.min(Integer.MAX_VALUE, (long) arrivingSouls + orb.packet.count());
        }
        // The returned volume is 0 when nothing arrived or a cue played under 4 ticks ago.
        float volume = SOUND.accept(now, arrivingSouls);
        if (volume > 0 && mc.player != null) {
            var data = mc.player.getPersistentData();
            int gains = data.getInt("dungeons_totems:soul_icon_gains");
            // Each cue that plays uses up one stored icon gain, which starts the icon animation or
            // queues it.
            if (gains > 0) { SoulHud.ICON_ANIMATION.gain(); data.putInt("dungeons_totems:soul_icon_gains", gains - 1); }
            // Pitch varies between 0.94 and 1.06; no attenuation and a relative position keep the
            // volume independent of where the player stands.
            mc.getSoundManager().play(new SimpleSoundInstance(TotemSounds.SOUL_GAIN.get().getLocation(), SoundSource.PLAYERS, volume, 0.94F + mc.level.random.nextFloat() * 0.12F, mc.level.random, false, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true));
        }       }

    public static boolean hasOrbs() { return !ORBS.isEmpty(); }

    /**
     * Glow is drawn and its batch ended before cores are drawn, so the cores land on top of the
     * halos.
     */
    public static void renderFinal(RenderLevelStageEvent event) {
        if (ORBS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        MultiBufferSource.BufferSource buffers = ArtifactEffects.buffers();
        PoseStack pose = event.getPoseStack();
        Camera camera = event.getCamera();
        VertexConsumer glow = buffers.getBuffer(SoulRenderTypes.GLOW);
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        for (Orb orb : ORBS) {
            double age = orb.age + partial;
            // 4096 is 64 squared, so orbs more than 64 blocks from the camera are skipped, judged
            // by their current tick position.
            if (age < 0 || orb.position.distanceToSqr(camera.getPosition()) > 4096) continue;
            Vec3 position = orb.old.lerp(orb.position, partial);
            for (int i = 0; i < orb.trail.size(); i++) {
                // With 10 trail points, the newest gets fade 1-1/11 ≈ 0.91 and the oldest 1-10/11
                // ≈ 0.09.
                float fade = 1 - (i + 1f) / (orb.trail.size() + 1);
                // billboard pushes a pose, so each point pops it to keep the stack balanced.
                billboard(pose, camera, orb.trail.get(i)); disc(glow, pose, 0.085f * fade, 0.36f * fade, 0.36f, 0.85f, 0.9f); pose.popPose();
            }
            billboard(pose, camera, position);
            if (age >= SoulVisualRules.ARRIVAL) {
                // burst runs from 0 to 1 over 6 ticks: the radius grows from 0.16 to 0.48 and
                // alpha falls from 0.65 to 0.
                float burst = (float) ((age - SoulVisualRules.ARRIVAL) / SoulVisualRules.BURST);
                disc(glow, pose, 0.16f + burst * 0.32f, Math.max(0, 1 - burst) * 0.65f, 0.58f, 0.94f, 1f);
            } else {
                // A wide dim halo under a small bright centre.
                disc(glow, pose, 0.24f, 0.50f, 0.32f, 0.82f, 0.88f); disc(glow, pose, 0.075f, 0.85f, 0.82f, 1f, 1f);
            }
            pose.popPose();
        }
        buffers.endBatch(SoulRenderTypes.GLOW);
        VertexConsumer core = buffers.getBuffer(SoulRenderTypes.CORE);
        for (Orb orb : ORBS) {
            double age = orb.age + partial;
            // Cores show only in flight, not during the burst.
            if (age < 0 || age >= SoulVisualRules.ARRIVAL || orb.position.distanceToSqr(camera.getPosition()) > 4096) continue;
            Vec3 position = orb.old.lerp(orb.position, partial);
            billboard(pose, camera, position);
            vertex(core, pose, -0.12f, -0.12f, 0, 1, 1, 1, 1, 0.9f);
            vertex(core, pose, 0.12f, -0.12f, 1, 1, 1, 1, 1, 0.9f);
            vertex(core, pose, 0.12f, 0.12f, 1, 0, 1, 1, 1, 0.9f);
            vertex(core, pose, -0.12f, 0.12f, 0, 0, 1, 1, 1, 0.9f);
            pose.popPose();
        }
        buffers.endBatch(SoulRenderTypes.CORE);
    }

    /**
     * Pushes a pose at the camera-relative point, rotated to face the camera; the caller must
     * popPose.
     */
    public static void billboard(PoseStack pose, Camera camera, Vec3 at) {
        pose.pushPose(); Vec3 relative = at.subtract(camera.getPosition());
        pose.translate(relative.x, relative.y, relative.z);
        pose.mulPose(camera.rotation());
    }

    /**
     * Twelve 30-degree wedges, each sent as four vertices with a full-alpha centre and a
     * zero-alpha rim, so the colour fades outward.
     */
    public static void disc(VertexConsumer v, PoseStack pose, float radius, float alpha, float r, float g, float b) {
        for (int i = 0; i < 12; i++) {
            double a = i * Math.PI / 6, next = (i + 1) * Math.PI / 6;
            vertex(v, pose, 0, 0, 0, 0, r, g, b, alpha);
            vertex(v, pose, (float) Math.cos(a) * radius, (float) Math.sin(a) * radius, 0, 0, r, g, b, 0);
            vertex(v, pose, (float) Math.cos(next) * radius, (float) Math.sin(next) * radius, 0, 0, r, g, b, 0);
            vertex(v, pose, 0, 0, 0, 0, r, g, b, alpha);
        }
    }

    private static void vertex(VertexConsumer v, PoseStack pose, float x, float y, float u, float w, float r, float g, float b, float alpha) {
        // 15728880 is the packed full-bright light value, so orbs ignore world lighting.
        v.addVertex(pose.last().pose(), x, y, 0).setColor(r, g, b, alpha).setUv(u, w).setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(pose.last(), 0, 0, 1);
    }

    private SoulEffects() { }
}
