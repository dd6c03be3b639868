/*
 * Awards souls to the player credited with killing a soul-giving mob, and keeps each client's soul
 * display up to date. The death handler skips kills while Goety souls are active and kills made by
 * artifact damage. It finds the killer from the attacker, a tamed pet's owner, or the mob's kill
 * credit. It marks the mob so it pays out only once, then shows a wisp to players within 48
 * blocks. Login, respawn and dimension changes send a full sync. A once-per-second tick syncs only
 * when its snapshot differs from the one kept in SENT, and logout drops that entry.
 */
package dev.vellarex.souls;

import dev.vellarex.common.TotemConfig;
import dev.vellarex.compat.goety.GoetySouls;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SoulEvents {
    /**
     * Snapshot of the last values sent to a player; record equality compares all three components,
     * so a changed setting triggers a sync just like a changed balance.
     */
    private record State(int balance, int maximum, SoulSettings settings) {}

    /**
     * Weak keys let entries for discarded player objects be collected; logout also removes the
     * entry explicitly.
     */
    private static final Map<Player, State> SENT = new WeakHashMap<>();

    /**
     * Lowest priority makes this listener run after listeners registered at higher priorities.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (GoetySouls.active() || SoulSources.artifactDamage(event.getSource())) {
            return;
        }
        if (!(event.getEntity() instanceof Mob mob) || !(mob.level() instanceof ServerLevel level)) {
            return;
        }
        if (!SoulSources.givesSouls(mob)) {
            return;
        }

        // A direct player attacker is credited first; for a tamed animal's kill, its player owner
        // is credited instead.
        Entity source = event.getSource().getEntity();
        Player killer = source instanceof Player player ? player
                : source instanceof TamableAnimal pet && pet.getOwner() instanceof Player owner ? owner : null;
        // With no player behind the damage source, such as a mob that dies from a fall after being
        // hit, the mob's kill credit is resolved by the same player-or-owner rule.
        if (killer == null) {
            LivingEntity credit = mob.getKillCredit();
            killer = credit instanceof Player creditPlayer ? creditPlayer
                    : credit instanceof TamableAnimal creditPet && creditPet.getOwner() instanceof Player creditOwner
                    ? creditOwner : null;
        }
        if (killer == null || !killer.isAlive() || killer.isSpectator()) {
            return;
        }
        // The flag in the mob's persistent data stops a second award if the death event fires
        // again for the same mob.
        if (mob.getPersistentData().getBoolean("dungeons_totems:souls_awarded")) {
            return;
        }

        // Can be 0: souls disabled, balance already at the maximum, or a gain below one soul that
        // is only carried as a remainder.
        int gained = SoulService.gain(killer, mob.getMaxHealth());
        mob.getPersistentData().putBoolean("dungeons_totems:souls_awarded", true);

        if (gained > 0) {
            // The wisp starts at the mob's mid-height and carries the killer's id and the gained
            // amount; the null excluded player means nobody near is skipped.
            PacketDistributor.sendToPlayersNear(level, null, mob.getX(), mob.getY(), mob.getZ(), 48.0, new SoulWisp(mob.getX(), mob.getY() + mob.getBbHeight() * 0.5, mob.getZ(), killer.getId(), gained));
        }
    }

    @SubscribeEvent
    public static void clonePlayer(PlayerEvent.Clone event) {
        // The death flag decides whether the balance survives; see SoulService.copy.
        SoulService.copy(event.getOriginal(), event.getEntity(), event.isWasDeath());
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        SoulService.sync(event.getEntity());
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        SoulService.sync(event.getEntity());
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        SoulService.sync(event.getEntity());
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        SENT.remove(event.getEntity());
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        // Only server players, and only every 20th tick, which is once a second at the normal tick
        // rate.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 20 != 0) {
            return;
        }

        State state = new State(SoulService.balance(player), SoulService.value(TotemConfig.MAX_SOULS), SoulSettings.capture());
        // put returns the previous snapshot, or null on the first tick after login, so that first
        // tick always syncs.
        if (!state.equals(SENT.put(player, state))) {
            SoulService.sync(player);
        }
    }

    private SoulEvents() {}
}
