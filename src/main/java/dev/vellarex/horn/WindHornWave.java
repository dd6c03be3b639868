/*
 * Simulates the wind horn shockwave on the server. start records a wave with the config values at
 * activation time, files it under its level and tells nearby clients to draw it. The level tick
 * then advances every wave, whose edge grows by WindHornWaveRules. Each mob the edge reaches for
 * the first time is slowed, pushed outward and rung. A wave ends after the expansion period, or
 * earlier if its owner is gone or dead, and a level's entry is dropped once its list empties or
 * the level unloads.
 */
package dev.vellarex.horn;

import dev.vellarex.common.TotemConfig;
import dev.vellarex.common.TotemSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class WindHornWave {
    /**
     * Weak keys keep a level's waves from holding the level in memory, and the unload handler also
     * clears them explicitly.
     */
    private static final Map<ServerLevel, List<WindHornWave>> ACTIVE = new WeakHashMap<>();
    private final UUID owner;
    private final Vec3 origin;
    private final long start;
    private final double radius;
    private final double push;
    private final int slowTicks;
    private final int amplifier;
    private final float yaw;
    /**
     * UUIDs of mobs already struck, so each mob is affected at most once per wave.
     */
    private final Set<UUID> hit = new HashSet<>();

    private WindHornWave(Player player) {
        owner = player.getUUID();
        origin = player.position();
        start = player.level().getGameTime();
        yaw = player.getYRot();
        radius = TotemConfig.WIND_HORN_RADIUS.get();
        push = TotemConfig.WIND_HORN_PUSHBACK.get();
        // Duration is converted from seconds to ticks. The amplifier is strength minus one, so a
        // strength of 1 gives amplifier 0, the first slowness level.
        slowTicks = TotemConfig.WIND_HORN_SLOW_DURATION.get() * 20;
        amplifier = TotemConfig.WIND_HORN_SLOW_STRENGTH.get() - 1;
    }

    public static void start(ServerLevel level, Player player) {
        WindHornWave wave = new WindHornWave(player);
        ACTIVE.computeIfAbsent(level, ignored -> new ArrayList<>()).add(wave);
        // Clients within radius plus 32 blocks of the origin receive the pulse, and the target
        // list is sent empty.
        PacketDistributor.sendToPlayersNear(level, null, wave.origin.x, wave.origin.y, wave.origin.z,
                wave.radius + 32.0, new WindHornPulse(wave.origin.x, wave.origin.y, wave.origin.z,
                        (float) wave.radius, List.of(), wave.start));
    }

    public static int activeCount(ServerLevel level) {
        return ACTIVE.getOrDefault(level, List.of()).size();
    }

    @SubscribeEvent
    public static void tick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        List<WindHornWave> waves = ACTIVE.get(level);
        if (waves == null) {
            return;
        }
        // removeIf drops every wave whose advance reports it finished; advance also applies that
        // tick's effects.
        waves.removeIf(wave -> wave.advance(level));
        if (waves.isEmpty()) {
            ACTIVE.remove(level);
        }
    }

    /**
     * Returns true when the wave should be removed. With 24 expansion ticks, ages 1 to 24 strike
     * mobs, age 0 only waits, and ages above 24 end the wave at once.
     */
    private boolean advance(ServerLevel level) {
        long age = level.getGameTime() - start;
        if (age > WindHornWaveRules.EXPANSION_TICKS) {
            return true;
        }
        if (age <= 0) {
            return false;
        }
        Player player = level.getPlayerByUUID(owner);
        // Ending the wave when the owner is missing or dead avoids crediting the effect to a
        // player who is not there.
        if (player == null || !player.isAlive()) {
            return true;
        }
        // The search box spans the full radius horizontally but only 3 blocks up and down from the
        // origin.
        AABB bounds = new AABB(origin, origin).inflate(radius, 3.0, radius);
        for (Mob mob : level.getEntitiesOfClass(Mob.class, bounds)) {
            double offsetX = mob.getX() - origin.x;
            double offsetZ = mob.getZ() - origin.z;
            // Skips mobs already hit, the owner's own pets and horses, and mobs the growing edge
            // has not yet reached.
            if (!mob.isAlive() || hit.contains(mob.getUUID()) || ownedBy(mob, owner)
                    || !WindHornWaveRules.reached(offsetX, offsetZ, age, radius)) {
                continue;
            }
            hit.add(mob.getUUID());
            mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, slowTicks, amplifier), player);
            double lengthSqr = offsetX * offsetX + offsetZ * offsetZ;
            // A mob standing exactly on the origin has no outward direction, so the player's
            // facing at activation is used instead. For example, yaw 0 gives (0, 1), so the mob is
            // pushed toward positive Z.
            if (lengthSqr < 1.0E-8) {
                offsetX = -Math.sin(Math.toRadians(yaw));
                offsetZ = Math.cos(Math.toRadians(yaw));
            }
            // knockback moves opposite to the vector it is given, so negating the offset pushes
            // the mob away from the origin.
            mob.knockback(push * 0.2, -offsetX, -offsetZ);
            // Marking the mob makes the server send its new velocity to clients.
            mob.hurtMarked = true;
            level.playSound(null, mob.getX(), mob.getEyeY(), mob.getZ(), TotemSounds.WIND_HORN_RING.get(),
                    SoundSource.HOSTILE, 0.25F, 1.0F);
        }
        // At exactly 24 ticks the final sweep runs and the wave then reports it is done.
        return age >= WindHornWaveRules.EXPANSION_TICKS;
    }

    /**
     * Only tamable animals and horses are checked for ownership by the horn's user.
     */
    private static boolean ownedBy(Mob mob, UUID owner) {
        return mob instanceof TamableAnimal pet && owner.equals(pet.getOwnerUUID())
                || mob instanceof AbstractHorse horse && owner.equals(horse.getOwnerUUID());
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        ACTIVE.remove(event.getLevel());
    }
}
