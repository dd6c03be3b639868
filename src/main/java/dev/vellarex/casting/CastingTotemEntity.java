/*
 * Thrown totem that, after landing, speeds up nearby players' item cooldowns for its configured
 * duration. It then stays `EXPIRY_TICKS` longer so its ending animation can play. On the server,
 * radius, duration and speed come from `TotemConfig`. The lifetime and landing tick are synced, so
 * the client can compute the animation age from world time. `CastingCooldowns` polls `affects` and
 * `multiplier` every tick. The speed and active age are saved, and on load both are clamped back
 * into range.
 */
package dev.vellarex.casting;

import dev.vellarex.common.ThrownTotemEntity;
import dev.vellarex.common.TotemConfig;
import dev.vellarex.common.TotemRules;
import dev.vellarex.common.TotemSounds;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/** Landed totem that speeds up nearby players' item cooldowns, then plays its ending animation. */
public final class CastingTotemEntity extends ThrownTotemEntity {
    /**
     * A value of -1 means the totem has not landed, or the landing time has not been recomputed
     * since load.
     */
    private static final EntityDataAccessor<Long> LANDED_AT =
            SynchedEntityData.defineId(CastingTotemEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Integer> LIFETIME =
            SynchedEntityData.defineId(CastingTotemEntity.class, EntityDataSerializers.INT);
    private double multiplier = 2D;

    public CastingTotemEntity(EntityType<? extends CastingTotemEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void configureFromServer() {
        setRadius(TotemConfig.CASTING_RADIUS.get().floatValue());
        // The config duration is in seconds; for example, 10 becomes 200 ticks, the same as the
        // synced default.
        durationTicks = TotemConfig.CASTING_DURATION.get() * 20;
        entityData.set(LIFETIME, durationTicks);
        multiplier = TotemConfig.CASTING_SPEED.get();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(LANDED_AT, -1L);
        builder.define(LIFETIME, 200);
    }

    @Override
    public void tick() {
        // The expiry sound plays once, on the tick the active age equals the duration. That is
        // also when `affects` stops returning true.
        if (!level().isClientSide && isActive() && activeAge() == durationTicks()) {
            playTotemSound(expirySound(), 0.45F);
        }
        super.tick();
        // Model/glyphs consume elapsed world time after flight; never an independent tween.
        if (!level().isClientSide && isActive() && !isRemoved()) {
            // The landing tick is derived back from the current age. For example, game time 1000
            // with active age 5 gives 996. It is written only when it changes, so the synced value
            // is not marked dirty every tick.
            long landed = level().getGameTime() - activeAge() + 1L;
            if (entityData.get(LANDED_AT) != landed) entityData.set(LANDED_AT, landed);
        }
    }

    /**
     * No per-tick effect runs here; the speed-up is applied by `CastingCooldowns` calling
     * `affects`.
     */
    @Override
    protected void activeTick() {}

    @Override
    protected boolean lifetimeExpired() {
        // Removal waits for the duration plus the ending length, so the ending animation can
        // finish.
        return activeAge() >= durationTicks() + CastingAnimation.EXPIRY_TICKS;
    }

    @Override
    protected void poof() {
        // The totem simply removes itself here, adding no effect of its own.
        discard();
    }

    /** Ticks since landing, including the partial tick; zero before landing. */
    public float animationAge(float partial) {
        long landed = entityData.get(LANDED_AT);
        // Before landing the age is 0. The `max` keeps the age from going negative if world time
        // is behind the landing tick.
        return landed < 0 ? 0F : Math.max(0F, level().getGameTime() - landed + partial);
    }

    @Override
    public int durationTicks() {
        // The client reads the synced lifetime, while the server uses the duration set from config
        // or the save.
        return level().isClientSide ? entityData.get(LIFETIME) : super.durationTicks();
    }

    public double multiplier() { return multiplier; }

    public boolean affects(Player player) {
        if (!isActive() || !onGround() || isRemoved()
                || activeAge() >= durationTicks() || !player.isAlive() || player.isSpectator()) {
            return false;
        }
        if (!TotemRules.inRange(player.getX() - getX(), player.getY() - getY(),
                player.getZ() - getZ(), radius())) return false;
        // A ray runs from 0.65 above the totem to 0.9 above the player's feet. It tests only block
        // collision shapes and ignores fluids, so any block in between cancels the effect.
        var block = level().clip(new ClipContext(
                position().add(0D, 0.65D, 0D), player.position().add(0D, 0.9D, 0D),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        return block.getType() == HitResult.Type.MISS;
    }

    @Override
    protected SoundEvent activationSound() {
        return TotemSounds.CASTING_ACTIVATE.get();
    }

    @Override
    protected SoundEvent expirySound() {
        return TotemSounds.CASTING_ACTIVATE.get();
    }

    @Override
    protected void clientTick() {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // This key must match the one read back in `readAdditionalSaveData`.
        tag.putDouble("CastingSpeed", multiplier);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A save without the key falls back to the default speed of 2.
        double loaded = tag.contains("CastingSpeed") ? tag.getDouble("CastingSpeed") : 2D;
        // A corrupted save must never yield an infinite or NaN speed.
        multiplier = Double.isFinite(loaded) ? Mth.clamp(loaded, 1D, 10D) : 2D;
        // Resync the loaded lifetime and reset the landing time.
        entityData.set(LIFETIME, durationTicks);
        // Resetting to -1 lets the next server `tick` recompute the landing time from the current
        // game time and the restored age.
        entityData.set(LANDED_AT, -1L);
        // A resting save resumes from the same age rather than restarting the sequence.
        activeTicks = Mth.clamp(tag.getInt("ActiveTicks"), 0,
                durationTicks + CastingAnimation.EXPIRY_TICKS);
    }
}
