/*
 * Plays a looping hum and spawns particles for casting totems near the local player, and draws a
 * cooldown overlay on item slots. On each unpaused client tick it scans totems within 32 blocks of
 * the player and spawns either active or expiry particles, depending on animation age. It also
 * starts at most one Hum per active totem, with HUMS preventing duplicates. HUMS is pruned first
 * each tick, stopping the sounds of removed totems and of totems in another level, and each Hum
 * also stops itself from its own tick. boosted reads a game-time deadline from the player's
 * persistent data, and decorate draws the spiral overlay only while that deadline lies ahead.
 */
package dev.vellarex.client.casting;

import dev.vellarex.casting.CastingAnimation;
import dev.vellarex.casting.CastingCooldowns;
import dev.vellarex.casting.CastingTotemEntity;
import dev.vellarex.common.TotemSounds;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.joml.Vector3f;

/** Client-side hum and particles for Casting Totems, plus the item cooldown overlay. */
@EventBusSubscriber(modid = "dungeons_totems", value = Dist.CLIENT)
public final class CastingEffects {
    /**
     * Weak keys let collected totems drop out, besides the explicit pruning in tick.
     */
    private static final Map<CastingTotemEntity, Hum> HUMS = new WeakHashMap<>();

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Pruning runs before the null and pause check, so leaving a world still stops every hum.
        HUMS.entrySet().removeIf(entry -> {
            if (entry.getKey().isRemoved() || entry.getKey().level() != mc.level) {
                entry.getValue().finish();
                return true;
            }
            return false;
        });
        if (mc.level == null || mc.player == null || mc.isPaused()) return;
        for (CastingTotemEntity e : mc.level.getEntitiesOfClass(CastingTotemEntity.class,
                mc.player.getBoundingBox().inflate(32.0))) {
            if (e.isActive()) {
                // An active totem past its duration shows expiry particles; before that it shows
                // the ongoing effect.
                if (e.animationAge(0.0f) >= e.durationTicks()) expiryParticles(mc, e);
                else activeParticles(mc, e);
            }
            // A hum starts only while the totem is still within its duration, and only once per
            // totem.
            if (e.isActive() && e.animationAge(0.0f) < e.durationTicks() && !HUMS.containsKey(e)) {
                Hum hum = new Hum(e);
                HUMS.put(e, hum);
                mc.getSoundManager().play(hum);
            }
        }
    }

    private static void activeParticles(Minecraft mc, CastingTotemEntity e) {
        float age = e.animationAge(0f);
        // Caps particle lifetimes so they end with the expiry animation, with a floor of 1; e.g.
        // age 190 and duration 200 give 10 + EXPIRY_TICKS.
        int remaining = Math.max(1, (int) (e.durationTicks() + CastingAnimation.EXPIRY_TICKS - age));
        RandomSource r = mc.level.random;
        // During the first 10 ticks, every other tick, four end rod particles burst outward from a
        // ring of radius 0.22.
        if (age < 10f && e.tickCount % 2 == 0) for (int i = 0; i < 4; i++) {
            double a = r.nextDouble() * Math.PI * 2.0;
            particle(mc, ParticleTypes.END_ROD, e.getX() + Math.cos(a) * .22, e.getY() + .60, e.getZ() + Math.sin(a) * .22,
                    Math.cos(a) * .055, .05 + r.nextDouble() * .05, Math.sin(a) * .055, remaining, 1f);
        }
        // Ground soul particles spawn only every third tick.
        if (e.tickCount % 3 != 0) return;
        double a = r.nextDouble() * Math.PI * 2.0;
        // The square root of a uniform draw spreads points evenly over the disc's area instead of
        // bunching them at the centre.
        double distance = Math.sqrt(r.nextDouble()) * e.radius();
        double x = e.getX() + Math.cos(a) * distance;
        double z = e.getZ() + Math.sin(a) * distance;
        // Clip downward through the sampled point to place the soul particle on the ground there.
        BlockHitResult hit = e.level().clip(new ClipContext(
                new Vec3(x, e.getY() + 2.0, z), new Vec3(x, e.getY() - 2.0, z),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, e));
        // With no collider within two blocks above or below the point, no soul particle is placed.
        if (hit.getType() != HitResult.Type.MISS) {
            particle(mc, ParticleTypes.SOUL, x, hit.getLocation().y + .08, z,
                    Math.cos(a) * .006, .035, Math.sin(a) * .006, remaining, 1f);
        }
    }

    /** Particles for the 26 ticks after the totem's duration ends. */
    private static void expiryParticles(Minecraft mc, CastingTotemEntity e) {
        // Age is counted from the end of the duration, so 0 marks the start of expiry.
        float age = e.animationAge(0f) - e.durationTicks();
        if (age < 0f || age >= CastingAnimation.EXPIRY_TICKS) return;
        RandomSource r = mc.level.random;
        // Lifetime is the expiry time left, capped at 12 and at least 1.
        int lifetime = Math.max(1, Math.min(12, (int) (CastingAnimation.EXPIRY_TICKS - age)));
        // Burst density: 5 per tick for the first 6 ticks, then 2 until tick 18, then 1.
        int count = age < 6f ? 5 : (age < 18f ? 2 : 1);
        for (int i = 0; i < count; i++) {
            double a = r.nextDouble() * Math.PI * 2.0;
            // Before tick 6 the radius is exactly 0.15; later it is 0.30 plus up to 0.30 more.
            double radius = age < 6f ? .15 : .30 + r.nextDouble() * .30;
            double sideways = age < 6f ? .11 : .025;
            particle(mc, ParticleTypes.END_ROD,
                    e.getX() + Math.cos(a) * radius, e.getY() + .50 + r.nextDouble() * .30,
                    e.getZ() + Math.sin(a) * radius,
                    Math.cos(a) * sideways, .025 + r.nextDouble() * .04, Math.sin(a) * sideways,
                    lifetime, .32f);
        }
        // From expiry tick 5 to 17, two dust particles per tick spawn, rising 0.035 blocks per
        // tick of age.
        if (age >= 5f && age < 17f) for (int i = 0; i < 2; i++) particle(mc,
                new DustParticleOptions(new Vector3f(.25f, .90f, .73f), 1.30f),
                e.getX() + r.nextGaussian() * .20, e.getY() + .90 + (age - 5f) * .035,
                e.getZ() + r.nextGaussian() * .20, 0.0, .025, 0.0, lifetime, .80f);
    }

    private static void particle(Minecraft mc, ParticleOptions options,
            double x, double y, double z, double vx, double vy, double vz, int lifetime, float scale) {
        Particle particle = mc.particleEngine.createParticle(options, x, y, z, vx, vy, vz);
        if (particle != null) {
            // The lifetime is only ever shortened, never extended past the particle's own default.
            particle.setLifetime(Math.min(lifetime, particle.getLifetime()));
            particle.scale(scale);
        }
    }

    /**
     * Compares the stored deadline with the level's game time; an absent key reads as 0, so the
     * player counts as not boosted.
     */
    public static boolean boosted() {
        LocalPlayer p = Minecraft.getInstance().player;
        return p != null && p.getPersistentData().getLong("dungeons_totems:casting_until") > p.level().getGameTime();
    }

    /** Draws a spiral over accelerated items on cooldown; always returns false. */
    public static boolean decorate(GuiGraphics graphics, Font font, ItemStack stack, int x, int y) {
        Minecraft mc = Minecraft.getInstance();
        // boosted runs first and returns false without a player, so mc.player is non-null by the
        // time the cooldown is checked.
        if (!boosted() || stack.isEmpty() || !CastingCooldowns.accelerates(stack.getItem())
                || !mc.player.getCooldowns().isOnCooldown(stack.getItem())) return false;
        // The spiral head advances 0.19 radians per player tick.
        double time = mc.player.tickCount * .19;
        // Nine dots trail the head at 0.18-radian steps on a 6 by 5 pixel ellipse around the slot
        // centre, their alpha falling from 150 to 46.
        for (int n = 0; n < 9; n++) {
            double a = time - n * .18;
            int px = x + 8 + (int) (Math.cos(a) * 6), py = y + 8 + (int) (Math.sin(a) * 5);
            int alpha = 150 - n * 13;
            // Alpha goes in the top byte and the colour in the low 24 bits.
            graphics.fill(RenderType.guiOverlay(), px, py, px + 2, py + 1, (alpha << 24) | 0x9befff);
        }
        return false;
    }

    private static final class Hum extends AbstractTickableSoundInstance {
        private final WeakReference<CastingTotemEntity> entity;
        /**
         * The constructor calls tick once, so the position is set before the sound manager first
         * plays the sound.
         */
        Hum(CastingTotemEntity e) { super(TotemSounds.CASTING_HUM.get(), SoundSource.PLAYERS, RandomSource.create());
            entity = new WeakReference<>(e); looping = true; delay = 0; volume = .16f; tick(); }
        /**
         * Called when HUMS drops the totem, so the sound ends even if its own tick has not yet
         * noticed.
         */
        void finish() { stop(); }

        @Override public void tick() {
            CastingTotemEntity e = entity.get();
            // Stops once the totem is collected, removed, inactive, past its duration, or no
            // longer in the client's level.
            if (e == null || e.isRemoved() || !e.isActive() || e.animationAge(0f) >= e.durationTicks()
                    || e.level() != Minecraft.getInstance().level) { stop(); return; }
            // Follows the totem each tick, half a block above its position.
            x = e.getX(); y = e.getY() + .5; z = e.getZ();
        }
    }

    private CastingEffects() {}
}
