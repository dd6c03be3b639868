// Stand-in for Minecraft's Entity: position, motion, box, synched and persistent data, and a plain
// collision with the host level's solid blocks (host stand-in, not the game's code).
package net.minecraft.world.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private boolean onGround;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    public double xo, yo, zo, xOld, yOld, zOld;
    public float yRotO, xRotO;
    public int tickCount;
    public boolean noPhysics, hasImpulse, hurtMarked, horizontalCollision, verticalCollision;
    public int invulnerableTime;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public void tick() { baseTick(); }

    public void baseTick() {
        xo = xOld = getX(); yo = yOld = getY(); zo = zOld = getZ();
        yRotO = yRot; xRotO = xRot;
        // tickCount rises here in baseTick; in the game, the server level raises it before calling
        // tick.
        tickCount++;
        if (invulnerableTime > 0) invulnerableTime--;
    }

    // ---- identity ----
    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public SynchedEntityData getEntityData() { return entityData; }
    public RandomSource getRandom() { return random; }
    public MinecraftServer getServer() { return level.getServer(); }
    public DamageSources damageSources() { return level.damageSources(); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- position ----
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public Vec3 position() { return position; }
    public Vec3 getPosition(float partial) { return new Vec3(Mth.lerp(partial, xo, getX()), Mth.lerp(partial, yo, getY()), Mth.lerp(partial, zo, getZ())); }
    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }
    public double getY(double fraction) { return position.y + getBbHeight() * fraction; }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        float w = getBbWidth() / 2;
        bb = new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        xo = xOld = x; yo = yOld = y; zo = zOld = z;
        // Unlike the game's moveTo, yRotO and xRotO keep their old values.
        setYRot(yaw); setXRot(pitch);
    }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public AABB getBoundingBox() { return bb; }
    /**
     * Always 85% of the height here; a type can set its own in the game, so a player's eyes are at
     * 1.62 there, not 0.85 × 1.8 = 1.53.
     */
    public float getEyeHeight() { return getBbHeight() * 0.85F; }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }

    public Vec3 getLookAngle() {
        float pitch = xRot * Mth.DEG_TO_RAD, yaw = -yRot * Mth.DEG_TO_RAD;
        float cosPitch = Mth.cos(pitch);
        return new Vec3(Mth.sin(yaw) * cosPitch, -Mth.sin(pitch), Mth.cos(yaw) * cosPitch);
    }

    public EntityAttachments getAttachments() { return new EntityAttachments(getBbHeight()); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 p) { return distanceToSqr(p.x, p.y, p.z); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    // ---- motion ----
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    /** Moves by the given offset, stopping at solid blocks one axis at a time (Y first). */
    public void move(MoverType type, Vec3 motion) {
        if (noPhysics) {
            setPos(position.add(motion));
            return;
        }
        AABB box = getBoundingBox();
        List<AABB> solids = level.collisionBoxes(box.expandTowards(motion).inflate(1.0E-7));
        double dy = motion.y, dx = motion.x, dz = motion.z;
        for (AABB s : solids) dy = clipY(s, box, dy);
        box = box.move(0, dy, 0);
        // X is always clipped before Z here; the game clips Z first when the Z motion is the
        // larger.
        for (AABB s : solids) dx = clipX(s, box, dx);
        box = box.move(dx, 0, 0);
        for (AABB s : solids) dz = clipZ(s, box, dz);
        horizontalCollision = dx != motion.x || dz != motion.z;
        verticalCollision = dy != motion.y;
        onGround = verticalCollision && motion.y < 0;
        setPos(position.x + dx, position.y + dy, position.z + dz);
        // Only the vertical motion is zeroed after a collision; the game's Entity also zeroes the
        // X or Z motion a horizontal collision stopped.
        if (verticalCollision) deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
    }

    private static double clipY(AABB s, AABB b, double d) {
        if (s.maxX <= b.minX || s.minX >= b.maxX || s.maxZ <= b.minZ || s.minZ >= b.maxZ) return d;
        if (d > 0 && s.minY >= b.maxY - 1.0E-7) return Math.min(d, s.minY - b.maxY);
        if (d < 0 && s.maxY <= b.minY + 1.0E-7) return Math.max(d, s.maxY - b.minY);
        return d;
    }

    private static double clipX(AABB s, AABB b, double d) {
        if (s.maxY <= b.minY || s.minY >= b.maxY || s.maxZ <= b.minZ || s.minZ >= b.maxZ) return d;
        if (d > 0 && s.minX >= b.maxX - 1.0E-7) return Math.min(d, s.minX - b.maxX);
        if (d < 0 && s.maxX <= b.minX + 1.0E-7) return Math.max(d, s.maxX - b.minX);
        return d;
    }

    private static double clipZ(AABB s, AABB b, double d) {
        if (s.maxY <= b.minY || s.minY >= b.maxY || s.maxX <= b.minX || s.minX >= b.maxX) return d;
        if (d > 0 && s.minZ >= b.maxZ - 1.0E-7) return Math.min(d, s.minZ - b.maxZ);
        if (d < 0 && s.maxZ <= b.minZ + 1.0E-7) return Math.max(d, s.maxZ - b.minZ);
        return d;
    }

    public void lerpTo(double x, double y, double z, float yaw, float pitch, int steps) {
        setPos(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
    }

    // ---- state ----
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }
    public void discard() { remove(RemovalReason.DISCARDED); }

    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        level.removeEntity(this);
    }

    /** Called by the level once the entity has left it. */
    public void onRemovedFromLevel() {}

    /**
     * These return fixed values here; the game's Entity works out passenger, water, lava,
     * invisibility and crouching from its state.
     */
    public boolean isSpectator() { return false; }
    public boolean isPassenger() { return false; }
    public boolean isInWaterOrBubble() { return false; }
    public boolean isInLava() { return false; }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean canBeHitByProjectile() { return isAlive() && isPickable(); }
    public boolean shouldBeSaved() { return type.canSerialize() && !isRemoved(); }
    public boolean canChangeDimensions(Level from, Level to) { return true; }
    /**
     * A fixed 64-block range here; the game scales the range by the bounding box size and the view
     * scale.
     */
    public boolean shouldRenderAtSqrDistance(double distance) { return distance < 64 * 64; }
    public boolean shouldRender(double x, double y, double z) { return shouldRenderAtSqrDistance(distanceToSqr(x, y, z)); }
    public boolean isInvisible() { return false; }
    public boolean isCrouching() { return false; }

    public boolean hurt(DamageSource source, float amount) { return false; }

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Saved as X, Y and Z here; the game writes a Pos list plus Motion and Rotation.
        tag.putDouble("X", getX()); tag.putDouble("Y", getY()); tag.putDouble("Z", getZ());
        tag.putUUID("UUID", uuid);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    @Override public String toString() {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type) + "#" + id;
    }

    public enum RemovalReason { KILLED, DISCARDED }
}
