/*
 * Queues lightning hits so damage lands four game ticks after the charge-up pulse and sound.
 * schedule records each entry in one static queue shared by all levels, so each entry carries its
 * own level. The post-tick handler resolves that level's due entries, and the unload handler drops
 * an unloading level's entries.
 */
package dev.vellarex.lightning;

import dev.vellarex.common.TotemSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class LightningStrike {
    private static final List<Pending> PENDING = new ArrayList<>();
    public static void schedule(ServerLevel level, Player player, LivingEntity target, float damage) {
        // The bolt lands a few ticks after the charge-up visual at the target's current position.
        Vec3 point = target.position(); PENDING.add(new Pending(level, player, target, point, damage, level.getGameTime() + 4L));
        PacketDistributor.sendToPlayersNear(level, null, point.x, point.y, point.z, 96D, new LightningPulse(point.x, point.y, point.z, 2.2F, level.getGameTime()));
        level.playSound(null, point.x, point.y, point.z, TotemSounds.LIGHTNING_CHARGE.get(), SoundSource.PLAYERS, .7F, 1F);
    }
    @SubscribeEvent public static void tick(LevelTickEvent.Post event) {
        // Frozen or stepping tick rates skip processing, so due entries wait until the level runs
        // normally again.
        if (!(event.getLevel() instanceof ServerLevel level) || !level.tickRateManager().runsNormally()) return;
        Iterator<Pending> iterator = PENDING.iterator();
        while (iterator.hasNext()) { Pending pending = iterator.next(); if (pending.level() != level || level.getGameTime() < pending.strikeAt()) continue; iterator.remove(); LivingEntity target = pending.target(); Player player = pending.player(); Vec3 point = pending.point();
            // Damage applies only if the player is alive, not spectating and in this level with
            // the target, and the target still passes validTarget; the strike sound plays either
            // way.
            if (player.level() == level && player.isAlive() && !player.isSpectator() && target.level() == level && LightningRodItem.validTarget(player, target)) target.hurt(new LightningDamageSource(player), pending.damage());
            level.playSound(null, point.x, point.y, point.z, TotemSounds.LIGHTNING_STRIKE.get(), SoundSource.PLAYERS, 1F, .94F + level.random.nextFloat() * .12F); }
    }
    @SubscribeEvent public static void unload(LevelEvent.Unload event) { PENDING.removeIf(pending -> pending.level() == event.getLevel()); }
    private record Pending(ServerLevel level, Player player, LivingEntity target, Vec3 point, float damage, long strikeAt) {}
    private LightningStrike() {}
}
