/*
 * Runs a player's channelled beam on the server: each tick it checks the owner still qualifies,
 * advances an age counter, drains souls while firing, re-aims the beam from a muzzle point just
 * below and ahead of the owner's eyes, and periodically hurts non-player living entities along it.
 * Beam geometry, age, charge, duration and the impact flag live in synced entity data, so the read
 * accessors work on both sides, while the range, damage, interval and cooldown settings stay
 * server-only. configure must run before the first tick, and equipped switches the channel from
 * hand-held use to artefact-slot mode. Every way of ending, whether by timeout, failed drain, lost
 * owner or removal, goes through one guarded cleanup that applies a proportional cooldown and
 * clears the speed modifier.
 */
package dev.vellarex.beacon;

import dev.vellarex.VellaRex;
import dev.vellarex.common.ArtifactUseStop;
import dev.vellarex.common.TotemConfig;
import dev.vellarex.common.TotemSounds;
import dev.vellarex.shielding.ShieldBeams;
import dev.vellarex.souls.SoulService;

import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class BeaconChannelEntity extends Entity {
    /**
     * Damage type for beam hits; damageBeam resolves it through the registry on each pulse and
     * throws if no such type is registered.
     */
    public static final ResourceKey<DamageType> DAMAGE_TYPE = ResourceKey.create(Registries.DAMAGE_TYPE, VellaRex.id("corrupted_beacon"));
    /**
     * Entity id of the owner, which is how clients find the owner; it stays -1 until configure.
     */
    private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.defineId(BeaconChannelEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.defineId(BeaconChannelEntity.class, EntityDataSerializers.INT);
    /**
     * Charge and duration are counted in ticks, and the beam fires for ages from CHARGE up to but
     * not including DURATION.
     */
    private static final EntityDataAccessor<Integer> CHARGE = SynchedEntityData.defineId(BeaconChannelEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DURATION = SynchedEntityData.defineId(BeaconChannelEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> MOVEMENT = SynchedEntityData.defineId(BeaconChannelEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> IMPACT = SynchedEntityData.defineId(BeaconChannelEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Beam geometry held in one tag: origin under the o keys and endpoint under the e keys, plus
     * the shield id and its surface normal under the n keys when a shield is hit.
     */
    private static final EntityDataAccessor<CompoundTag> BEAM = SynchedEntityData.defineId(BeaconChannelEntity.class, EntityDataSerializers.COMPOUND_TAG);

    /**
     * Server-side owner reference; while it is null, validOwner is false and the first tick ends
     * the channel.
     */
    private Player serverOwner;
    private InteractionHand hand;
    /**
     * Compared by identity in validOwner, so replacing or swapping the stack in hand ends a
     * hand-held channel.
     */
    private ItemStack usedStack = ItemStack.EMPTY;
    /**
     * These defaults are replaced by configure and are never synced.
     */
    private double range = 24.0;
    private float damage = 2.0F;
    private int interval = 4;
    private int fullCooldown = 400;
    /**
     * Starting at -8 lets the first impact sound play at age 0, while later ones stay at least 8
     * ticks apart.
     */
    private int lastImpactSound = -8;
    /**
     * Set once by cleanup; after that, tick does nothing and firing reports false.
     */
    private boolean ended;
    // When not hand-held, the artefact slot this beam channels, and whether that artefact is still
    // equipped — the keep-alive for slot channelling.
    private int artifactSlot = -1;
    /**
     * Consulted only in slot mode, so this default is never read while artifactSlot is -1.
     */
    private java.util.function.BooleanSupplier equipped = () -> false;

    /**
     * Switches to slot mode, where validOwner requires that the owner is not using any item and
     * that the supplier still reports the artefact as equipped.
     */
    public void equipped(int slot, java.util.function.BooleanSupplier isEquipped) {
        artifactSlot = slot;
        equipped = isEquipped;
    }

    public int artifactSlot() { return artifactSlot; }

    public BeaconChannelEntity(EntityType<? extends BeaconChannelEntity> type, Level level) {
        super(type, level);
        // The beam is placed by setPos on every tick rather than moved by physics.
        noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, -1);
        builder.define(AGE, 0);
        builder.define(CHARGE, 5);
        builder.define(DURATION, 100);
        builder.define(MOVEMENT, 0.5F);
        builder.define(IMPACT, false);
        builder.define(BEAM, new CompoundTag());
    }

    /**
     * Snapshots the config when the channel starts. Duration and cooldown are multiplied by 20
     * ticks a second, while charge is used as ticks and capped at the duration: a duration of 5
     * gives 100 ticks, and a charge of 120 becomes 100, so the beam never fires. The closing
     * updateBeam(false) places the beam without burning shields.
     */
    public void configure(Player player, InteractionHand hand, ItemStack stack) {
        serverOwner = player;
        this.hand = hand;
        usedStack = stack;
        entityData.set(OWNER, player.getId());
        entityData.set(DURATION, TotemConfig.BEACON_DURATION.get() * 20);
        entityData.set(CHARGE, Math.min(durationTicks(), TotemConfig.BEACON_CHARGE.get()));
        entityData.set(MOVEMENT, TotemConfig.BEACON_MOVEMENT.get().floatValue());
        range = TotemConfig.BEACON_RANGE.get();
        damage = TotemConfig.BEACON_DAMAGE.get().floatValue();
        interval = TotemConfig.BEACON_INTERVAL.get();
        fullCooldown = TotemConfig.BEACON_COOLDOWN.get() * 20;
        updateBeam(false);
    }

    public int ownerId() { return entityData.get(OWNER); }
    public int age() { return entityData.get(AGE); }
    public int chargeTicks() { return entityData.get(CHARGE); }
    public int durationTicks() { return entityData.get(DURATION); }
    public double movementMultiplier() { return entityData.get(MOVEMENT); }
    /**
     * A channel that has ended reports not firing even if its age is still inside the window.
     */
    public boolean firing() { return !ended && BeaconRules.firing(age(), chargeTicks(), durationTicks()); }
    public boolean impact() { return entityData.get(IMPACT); }
    public Vec3 origin() { return readVector("o"); }
    public Vec3 endpoint() { return readVector("e"); }
    public int shieldId() {
        CompoundTag tag = entityData.get(BEAM);
        // Returns -1 when the last trace hit no shield.
        return tag.contains("shield") ? tag.getInt("shield") : -1;
    }

    /**
     * Reads all zeros when there is no shield contact, because missing tag keys read as 0.
     */
    public Vec3 contactNormal() { return readVector("n"); }

    public Player owner() {
        // The server holds the reference directly; clients resolve the synced id and get null if
        // that entity is not loaded or is not a player.
        if (!level().isClientSide) return serverOwner;
        return level().getEntity(ownerId()) instanceof Player player ? player : null;
    }

    private Vec3 readVector(String prefix) {
        CompoundTag tag = entityData.get(BEAM);
        return new Vec3(tag.getDouble(prefix + "x"), tag.getDouble(prefix + "y"), tag.getDouble(prefix + "z"));
    }

    /**
     * Works in two modes keyed on artifactSlot. In slot mode the owner must not be using any item
     * and the artefact must still be equipped. In hand mode the owner must still be using the very
     * same beacon stack in the same hand. Both modes also need a living, present, non-spectator
     * owner in this entity's level.
     */
    public boolean validOwner() {
        return serverOwner != null && serverOwner.isAlive() && !serverOwner.isRemoved() && !serverOwner.isSpectator()
                && serverOwner.level() == level() && (artifactSlot >= 0
                ? !serverOwner.isUsingItem() && equipped.getAsBoolean()
                : serverOwner.isUsingItem() && serverOwner.getUsedItemHand() == hand
                && serverOwner.getUseItem() == usedStack && serverOwner.getItemInHand(hand) == usedStack
                && usedStack.is(VellaRex.BEACON.get()));
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server drives the beam; clients just read the synced data.
        if (level().isClientSide || ended) return;
        if (!validOwner()) {
            end(false);
            return;
        }
        // Age is raised before the duration check, so with a duration of 100 the tick that reaches
        // age 100 ends the channel as overheated, and only ages 1 to 99 are active.
        entityData.set(AGE, age() + 1);
        if (age() >= durationTicks()) {
            end(true);
            return;
        }
        // Souls are drained on every firing tick, not just on damage pulses; running out ends the
        // channel with the release sound rather than the overheat sound.
        if (firing() && !SoulService.drainBeacon(serverOwner)) {
            end(false);
            return;
        }
        updateBeam(true);
        // Damage uses the geometry that updateBeam just wrote. With charge 5 and interval 4,
        // pulses land at ages 5, 9, 13 and so on until the duration ends.
        if (BeaconRules.damageTick(age(), chargeTicks(), durationTicks(), interval)) damageBeam();
    }

    /**
     * Builds the beam from the owner's current aim. A block between the eye and the muzzle
     * collapses the beam to that point; otherwise a block clip out to range sets the endpoint. A
     * shield contact then shortens the beam further, and shields are burned only when applyDamage
     * is set and the beam is firing.
     */
    private void updateBeam(boolean applyDamage) {
        Vec3 eye = serverOwner.getEyePosition();
        Vec3 direction = serverOwner.getLookAngle();
        // The muzzle sits 0.245 below the eye and 0.9 along the look direction.
        Vec3 muzzle = eye.add(0, -0.245, 0).add(direction.scale(0.9));
        BlockHitResult nearHit = level().clip(new ClipContext(eye, muzzle, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, serverOwner));
        Vec3 end;
        boolean impact;
        // When blocked at point-blank range, origin and endpoint coincide, which later makes
        // damageBeam skip the pulse.
        if (nearHit.getType() == HitResult.Type.BLOCK) {
            muzzle = nearHit.getLocation();
            end = muzzle;
            impact = true;
        } else {
            BlockHitResult hit = level().clip(new ClipContext(muzzle, muzzle.add(direction.scale(range)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, serverOwner));
            end = hit.getLocation();
            impact = hit.getType() == HitResult.Type.BLOCK;
        }

        // 1. Check the short segment between the eye and the muzzle first; if a shield is hit there,
        // the beam starts at that shield.
        ShieldBeams.Contact contact = ShieldBeams.trace(level(), eye, eye, muzzle);
        boolean nearDome = contact != null;
        // 2. Only search beyond the muzzle when there was no point-blank hit.
        if (contact == null) contact = ShieldBeams.trace(level(), eye, muzzle, end);
        if (contact != null && applyDamage && firing()) {
            contact.shield().burn(contact.point(), getUUID());
            // Burning may dissolve that dome; recompute the contact if it no longer protects.
            if (!contact.shield().isProtecting()) {
                contact = ShieldBeams.trace(level(), eye, eye, muzzle);
                nearDome = contact != null;
                if (contact == null) contact = ShieldBeams.trace(level(), eye, muzzle, end);
            }
        }
        if (contact != null) {
            end = contact.point();
            // A point-blank shield hit moves the origin onto the shield as well, giving a
            // zero-length beam.
            if (nearDome) muzzle = end;
            impact = true;
        }
        // The entity sits at the beam origin and takes the owner's rotation.
        setPos(muzzle);
        setYRot(serverOwner.getYRot());
        setXRot(serverOwner.getXRot());
        CompoundTag tag = new CompoundTag();
        tag.putDouble("ox", muzzle.x); tag.putDouble("oy", muzzle.y); tag.putDouble("oz", muzzle.z);
        tag.putDouble("ex", end.x); tag.putDouble("ey", end.y); tag.putDouble("ez", end.z);
        if (contact != null) {
            tag.putInt("shield", contact.shield().getId());
            Vec3 normal = contact.shield().surfaceNormal(contact.point());
            tag.putDouble("nx", normal.x);
            tag.putDouble("ny", normal.y);
            tag.putDouble("nz", normal.z);
        }
        // A fresh tag is built on every call, so shield keys from an earlier tick never linger.
        entityData.set(BEAM, tag);
        entityData.set(IMPACT, impact);
    }

    /**
     * Hurts each non-player living entity the segment touches, as long as no block or shield lies
     * between the origin and that entity's bounds. The impact sound plays at most once per 8
     * ticks, at the first entity actually hurt, or else at the endpoint when the beam rests on a
     * block or shield.
     */
    private void damageBeam() {
        Vec3 from = origin();
        Vec3 to = endpoint();
        // Skips the collapsed beams left by point-blank block or shield hits.
        if (from.distanceToSqr(to) < 1.0E-8) return;
        // The beam entity is the direct source of the damage and the owner is the causing entity.
        DamageSource source = new DamageSource(level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DAMAGE_TYPE), this, serverOwner);
        Vec3 firstImpact = null;
        // Players, including the owner, are never candidates.
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, new AABB(from, to).inflate(0.2), candidate ->
                !(candidate instanceof Player) && candidate.isAlive() && !candidate.isSpectator())) {
            // Slightly inflated bounds keep narrow beam contact forgiving; the point used for the
            // line-of-sight checks is clamped back onto the real bounds.
            AABB actualBounds = target.getBoundingBox();
            AABB bounds = actualBounds.inflate(0.18);
            Optional<Vec3> hit = bounds.clip(from, to);
            // A target counts if the segment crosses its enlarged box or starts inside it.
            if (!bounds.contains(from) && hit.isEmpty()) continue;
            Vec3 near = hit.orElse(from);
            Vec3 targetPoint = new Vec3(
                    Math.clamp(near.x, actualBounds.minX, actualBounds.maxX),
                    Math.clamp(near.y, actualBounds.minY, actualBounds.maxY),
                    Math.clamp(near.z, actualBounds.minZ, actualBounds.maxZ));
            if (level().clip(new ClipContext(from, targetPoint, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, serverOwner)).getType() == HitResult.Type.BLOCK) continue;
            // The shield trace starts from the owner's eye, as in updateBeam, so a dome between
            // the origin and the target blocks the damage.
            if (ShieldBeams.trace(level(), serverOwner.getEyePosition(), from, targetPoint) != null) continue;
            // Only the first successful hurt sets the position of the sound.
            if (target.hurt(source, damage) && firstImpact == null) firstImpact = hit.orElse(from);
        }
        if ((firstImpact != null || impact()) && age() - lastImpactSound >= 8) {
            Vec3 at = firstImpact == null ? to : firstImpact;
            level().playSound(null, at.x, at.y, at.z, TotemSounds.BEACON_IMPACT.get(), SoundSource.PLAYERS, 0.28F, 1.0F);
            lastImpactSound = age();
        }
    }

    public void playCharge() { play(TotemSounds.BEACON_CHARGE.get(), 0.65F); }
    private void play(net.minecraft.sounds.SoundEvent sound, float volume) { level().playSound(null, getX(), getY(), getZ(), sound, SoundSource.PLAYERS, volume, 1.0F); }

    /**
     * Runs only on the server and only once; overheated just chooses which sound plays.
     */
    public void end(boolean overheated) {
        if (level().isClientSide || ended) return;
        cleanup(overheated);
        discard();
    }

    /**
     * Runs at most once, whether reached from end, remove or onRemovedFromLevel. The cooldown is
     * proportional to age and rounded up: age 50 of 100 with a 400-tick full cooldown gives 200
     * ticks, and age 0 gives none.
     */
    private void cleanup(boolean overheated) {
        if (ended) return;
        ended = true;
        if (serverOwner != null) {
            // Removes the movement entry only if it still points at this channel.
            BeaconMovement.clear(serverOwner, this);
            int cooldown = BeaconRules.cooldownTicks(age(), durationTicks(), fullCooldown);
            if (cooldown > 0) serverOwner.getCooldowns().addCooldown(VellaRex.BEACON.get(), cooldown);
            // A hand-held channel tells the client to stop using the beacon item.
            if (artifactSlot < 0) ArtifactUseStop.send(serverOwner, VellaRex.BEACON.get(), hand);
            play(overheated ? TotemSounds.BEACON_OVERHEAT.get() : TotemSounds.BEACON_RELEASE.get(), 0.55F);
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        // Removal by any other path still ends the channel, with the release sound and the
        // cooldown.
        if (!level().isClientSide) cleanup(false);
        super.remove(reason);
    }

    @Override
    public void onRemovedFromLevel() {
        if (!level().isClientSide) cleanup(false);
        super.onRemovedFromLevel();
    }

    /**
     * The entity is never written to disk and never carried across dimensions.
     */
    @Override public boolean shouldBeSaved() { return false; }
    @Override public boolean canChangeDimensions(Level oldLevel, Level newLevel) { return false; }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
