/*
 * Server-side visuals for the mushroomized effect: a start burst, then alternating left and right
 * footprints sent as MushroomPulse packets to players within 48 blocks. A weak map holds
 * per-player State with last position, stride distance, grounded flag and next foot. The player
 * tick handler creates state lazily, ends it with a sound when the effect lapses and emits one
 * print per stride. New viewers get the burst replayed, and logout or a dimension change drops the
 * state.
 */
package dev.vellarex.mushroom;

import dev.vellarex.VellaRex;
import dev.vellarex.common.TotemSounds;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class MushroomPresentation {
    private static final Map<Player, State> STATES = new WeakHashMap<>();

    public static void start(Player player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        // Replacing any existing state restarts the burst time and resets stride and foot order.
        State state = new State(player); STATES.put(player, state);
        send(level, player, new MushroomPulse(player.getUUID(), 0, state.start, player.getX(), player.getY(), player.getZ(), 0F, false));
        level.playSound(null, player.blockPosition(), TotemSounds.MUSHROOMIZE.get(), SoundSource.PLAYERS, .65F, 1F);
    }

    private static void send(ServerLevel level, Player player, MushroomPulse pulse) {
        PacketDistributor.sendToPlayersNear(level, null, player.getX(), player.getY(), player.getZ(), 48D, pulse);
    }

    public static boolean canPrint(Player player) {
        return player.isAlive() && player.onGround() && !player.isInWaterOrBubble() && !player.isInLava() && !player.getAbilities().flying && !player.isFallFlying() && !player.isPassenger() && !player.isSpectator();
    }

    @SubscribeEvent public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        State state = STATES.get(player);
        if (!player.hasEffect(VellaRex.MUSHROOMIZED) || !player.isAlive()) {
            // The end sound plays only when state existed and the player is alive, so death ends
            // silently.
            if (STATES.remove(player) != null && player.isAlive()) player.level().playSound(null, player.blockPosition(), TotemSounds.MUSHROOM_END.get(), SoundSource.PLAYERS, .45F, 1F); return;
        }
        // When the effect is present but no state exists, such as after a dimension change dropped
        // it, a fresh state and burst are created.
        if (state == null) { start(player); state = STATES.get(player); }
        // Large jumps (teleports) and airborne movement reset the stride distance.
        Vec3 movement = player.position().subtract(state.position); state.position = player.position();
        boolean grounded = canPrint(player); double travelled = movement.horizontalDistance();
        // Walking 0.25 blocks per tick sums to 0.25, 0.5 and then 0.75, so a print lands on the
        // third tick.
        if (travelled > 2D || !grounded) state.distance = 0D; else state.distance += travelled;
        // A landing tick with noticeable movement also prints at once, so the first step after a
        // jump isn't delayed.
        if (grounded && (state.distance >= .62D || (!state.grounded && travelled > .015D))) {
            // Yaw follows actual movement and falls back to the body rotation, in radians, when
            // the player is nearly still.
            float yaw = travelled > .005D ? (float) Math.atan2(-movement.x, movement.z) : (float) Math.toRadians(player.getYRot());
            // Alternate footprints to the left and right of the walking direction.
            double side = state.left ? -.13D : .13D;
            // cos and sin of the yaw give the perpendicular to the walking direction, shifting the
            // print 0.13 blocks sideways.
            double x = player.getX() + Math.cos(yaw) * side, z = player.getZ() + Math.sin(yaw) * side;
            ServerLevel level = player.serverLevel();
            BlockHitResult hit = level.clip(new ClipContext(new Vec3(x, player.getY() + .3D, z), new Vec3(x, player.getY() - .65D, z), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            // Prints need an upward block face with no fluid in or above it; otherwise the foot
            // doesn't swap, but the stride still resets.
            if (hit.getType() == HitResult.Type.BLOCK && hit.getDirection() == Direction.UP && level.getFluidState(hit.getBlockPos().above()).isEmpty() && level.getFluidState(hit.getBlockPos()).isEmpty()) {
                send(level, player, new MushroomPulse(player.getUUID(), 1, level.getGameTime(), x, hit.getLocation().y, z, yaw, state.left));
                level.playSound(null, x, hit.getLocation().y, z, TotemSounds.MUSHROOM_STEP.get(), SoundSource.PLAYERS, .12F, .92F + player.getRandom().nextFloat() * .16F);
                state.left = !state.left;
            }
            state.distance = 0D;
        }
        state.grounded = grounded;
    }

    @SubscribeEvent public static void tracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer viewer) || !(event.getTarget() instanceof Player player)) return;
        // Viewers who start tracking inside the burst window get the original start time, so their
        // animation stays in phase.
        State state = STATES.get(player); if (state != null && player.level().getGameTime() - state.start < MushroomVisuals.ENCASE_TICKS) PacketDistributor.sendToPlayer(viewer, new MushroomPulse(player.getUUID(), 0, state.start, player.getX(), player.getY(), player.getZ(), 0F, false));
    }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { STATES.remove(event.getEntity()); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) { STATES.remove(event.getEntity()); }
    private MushroomPresentation() {}

    private static final class State {
        final long start; Vec3 position; double distance; boolean grounded; boolean left;
        State(Player player) { start = player.level().getGameTime(); position = player.position(); grounded = player.onGround(); }
    }
}
