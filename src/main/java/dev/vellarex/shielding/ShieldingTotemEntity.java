/*
 * Models a thrown totem that, once active, raises a dome barrier and tracks its wear. The dome's
 * mesh is rebuilt from downward ground probes and grows to full height over ten ticks. On the
 * server, hits, beams and explosions become crack records and per-area damage in one synced
 * compound, and each one lowers durability. When durability reaches zero, a break starts from an
 * origin point; the server tick then plays at most six crack sounds, a shatter at chainTicks, and
 * discards the entity SHARD_TICKS later. Clients read the synced values for drawing, and save/load
 * keeps wear and break progress across reloads.
 */
package dev.vellarex.shielding;

import dev.vellarex.common.ThrownTotemEntity;
import dev.vellarex.common.TotemConfig;
import dev.vellarex.common.TotemSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ShieldingTotemEntity extends ThrownTotemEntity {

    private static final EntityDataAccessor<Float> HEIGHT = SynchedEntityData.defineId(ShieldingTotemEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Game tick at which the shield counted as activated; -1 until activeTick sets it, and age()
     * reads 0 until then.
     */
    private static final EntityDataAccessor<Long> START = SynchedEntityData.defineId(ShieldingTotemEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Integer> DURATION = SynchedEntityData.defineId(ShieldingTotemEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> HIT_X = SynchedEntityData.defineId(ShieldingTotemEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> HIT_Y = SynchedEntityData.defineId(ShieldingTotemEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> HIT_Z = SynchedEntityData.defineId(ShieldingTotemEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Tick of the latest impact; the -100 default makes hitAge start large.
     */
    private static final EntityDataAccessor<Long> HIT_TIME = SynchedEntityData.defineId(ShieldingTotemEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Integer> CAPACITY = SynchedEntityData.defineId(ShieldingTotemEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> HEALTH = SynchedEntityData.defineId(ShieldingTotemEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Tick at which the break began, or -1 while intact; isBreaking() tests only this value.
     */
    private static final EntityDataAccessor<Long> BREAK_START = SynchedEntityData.defineId(ShieldingTotemEntity.class, EntityDataSerializers.LONG);
    /**
     * Holds "Hits" (crack records, at most 64), an optional "LatestTransient" record and "Areas"
     * (the mirrored damage map).
     */
    private static final EntityDataAccessor<CompoundTag> CRACKS = SynchedEntityData.defineId(ShieldingTotemEntity.class, EntityDataSerializers.COMPOUND_TAG);
    private static final EntityDataAccessor<Integer> CHAIN = SynchedEntityData.defineId(ShieldingTotemEntity.class, EntityDataSerializers.INT);
    /**
     * Break origin in coordinates relative to the entity position, not world space.
     */
    private static final EntityDataAccessor<Float> ORIGIN_X = SynchedEntityData.defineId(ShieldingTotemEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ORIGIN_Y = SynchedEntityData.defineId(ShieldingTotemEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ORIGIN_Z = SynchedEntityData.defineId(ShieldingTotemEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Ticks after the shatter before the entity is discarded.
     */
    public static final int SHARD_TICKS = 20;

    public record Crack(Vec3 point, long time, int panel, double u, double v, int strength, long seed, ShieldImpactRules.Kind kind, float damage, int tier, long heatedAt, float heat) {
        /**
         * Heat fades by 1/30 per tick after a one-tick grace and floors at 0; heat 0.5 heated at
         * tick 100 reads 0.5 - 5/30 ≈ 0.33 at tick 106.
         */
        public float heatAt(double now) { return Math.max(0, heat - (float) Math.max(0, now - heatedAt - 1) / 30); }
        /**
         * Grows from 0.08 with accumulated damage and caps at 1; damage 30 gives 0.58.
         */
        public float beamGrowth() { return Math.min(1, 0.08f + damage / 60); }
        public ShieldGlass.Hit glassHit() { return new ShieldGlass.Hit(panel, new ShieldGlass.P2(u, v), strength, seed, time, kind, tier); }
    }

    /**
     * Source and tick of the last absorbed explosion; stoppedSameBoom matches both, so it holds
     * for one tick only.
     */
    private UUID stoppedBoom;
    private long stoppedBoomTick = -1;
    /**
     * Cached dome mesh, rebuilt by surface() when its tick, position or growth key no longer
     * matches.
     */
    private java.util.List<ShieldShape.Face> surface;
    private long surfaceTick = -100;
    private Vec3 surfacePosition = Vec3.ZERO;
    private float surfaceGrowth = -1;
    /**
     * Shared throttle for impact sounds; the -10 start lets the first impact sound play at once.
     */
    private long soundTick = -10;
    /**
     * Server-side accumulator; after each impact its entries are written in full into the "Areas"
     * list of CRACKS.
     */
    private final ShieldRupture.DamageMap damageAreas = new ShieldRupture.DamageMap();
    /**
     * Rupture field cache, valid while the mesh list and the break origin both compare equal to
     * the keys below.
     */
    private ShieldRupture.Field ruptureField;
    private java.util.List<ShieldShape.Face> ruptureSurface;
    private Vec3 fieldOrigin;
    /**
     * Highest crack-sound step already played in the current break; it is reset to 0 when a break
     * starts.
     */
    private int lastCrackStep;

    public ShieldingTotemEntity(EntityType<? extends ShieldingTotemEntity> type, Level level) { super(type, level); }
    @Override protected SoundEvent activationSound() { return TotemSounds.SHIELD_RISE.get(); }
    @Override protected SoundEvent expirySound() { return TotemSounds.SHIELD_EXPIRE.get(); }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // These defaults hold until configureFromServer runs; HEALTH starts equal to CAPACITY, so
        // a shield starts undamaged.
        builder.define(HEIGHT, 3.5f)
                .define(START, -1L)
                .define(DURATION, 200)
                .define(HIT_X, 0f)
                .define(HIT_Y, 0f)
                .define(HIT_Z, 0f)
                .define(HIT_TIME, -100L)
                .define(CAPACITY, 60)
                .define(HEALTH, 60f)
                .define(BREAK_START, -1L)
                .define(CRACKS, new CompoundTag())
                .define(CHAIN, 8)
                .define(ORIGIN_X, 0f)
                .define(ORIGIN_Y, 0f)
                .define(ORIGIN_Z, 0f);
    }

    @Override public void configureFromServer() {
        setRadius(TotemConfig.SHIELD_RADIUS.get().floatValue());
        entityData.set(HEIGHT, TotemConfig.SHIELD_HEIGHT.get().floatValue());
        // The config gives seconds and the result is in ticks, so 10 seconds becomes 200.
        durationTicks = TotemConfig.SHIELD_DURATION.get() * 20;
        entityData.set(DURATION, durationTicks);
        entityData.set(CAPACITY, TotemConfig.SHIELD_DURABILITY.get());
        // Must follow the CAPACITY write because capacity() reads the synced value.
        entityData.set(HEALTH, (float) capacity());
        entityData.set(CHAIN, TotemConfig.SHIELD_CHAIN_TICKS.get());
    }

    public int capacity() { return entityData.get(CAPACITY); }
    public float durability() { return entityData.get(HEALTH); }
    /**
     * Capacity 60 with durability 45 gives 0.25.
     */
    public float damageFraction() { return 1 - durability() / capacity(); }
    public boolean isBreaking() { return entityData.get(BREAK_START) >= 0; }
    /**
     * Ticks since the break began plus the render fraction; -1 while intact.
     */
    public float breakAge(float partial) { return isBreaking() ? level().getGameTime() - entityData.get(BREAK_START) + partial : -1; }
    public int chainTicks() { return entityData.get(CHAIN); }
    public Vec3 breakOrigin() { return new Vec3(entityData.get(ORIGIN_X), entityData.get(ORIGIN_Y), entityData.get(ORIGIN_Z)); }
    /**
     * Panel -1 is passed when no particular panel is meant.
     */
    public float ruptureArrival(Vec3 localPoint) { return ruptureArrival(-1, localPoint); }
    public float ruptureArrival(int panel, Vec3 localPoint) {
        var current = surface(); var origin = breakOrigin();
        // The mesh list is compared with equals, so a rebuilt list with equal faces keeps the
        // existing field.
        if (ruptureField == null || !current.equals(ruptureSurface) || !origin.equals(fieldOrigin)) {
            ruptureSurface = current; fieldOrigin = origin;
            ruptureField = new ShieldRupture.Field(current, new ShieldShape.Point(origin.x, origin.y, origin.z));
        }
        return ruptureField.arrival(new ShieldShape.Point(localPoint.x, localPoint.y, localPoint.z), chainTicks(), panel);
    }
    public List<ShieldRupture.Area> damageAreas() { return readAreas(entityData.get(CRACKS)); }
    /**
     * Reads at most 288 compound entries (tag id 10) and returns an unmodifiable copy.
     */
    private static List<ShieldRupture.Area> readAreas(CompoundTag state) {
        List<ShieldRupture.Area> result = new ArrayList<>();
        var list = state.getList("Areas", 10);
        for (int i = 0; i < Math.min(288, list.size()); i++) { var t = list.getCompound(i);
            result.add(new ShieldRupture.Area(t.getInt("Key"), t.getInt("Panel"), new ShieldGlass.P2(t.getDouble("U"), t.getDouble("V")), t.getFloat("Damage"), t.getLong("Order")));
        }
        return List.copyOf(result);
    }
    /**
     * A shield that is breaking, worn to zero or past its duration rejects entry tests and new
     * impacts.
     */
    public boolean isProtecting() { return isActive() && !isBreaking() && durability() > 0 && age(0) < entityData.get(DURATION); }
    /**
     * Keeps the base expiry from removing the entity mid-break; tick() discards it instead.
     */
    @Override protected boolean lifetimeExpired() { return !isBreaking() && super.lifetimeExpired(); }

    @Override public void tick() {
        super.tick();
        // Only the server drives the break sequence.
        if (level().isClientSide || !isBreaking() || isRemoved()) return;
        int age = (int) breakAge(0);
        // Divides the break into six sound steps; with chainTicks 8 and age 3 the step is 18/8 =
        // 2.
        int step = Math.min(6, age * 6 / chainTicks());
        // A sound plays only when the step rises, so each step sounds once, and none play on the
        // break's first tick or after the chain.
        if (age > 0 && age < chainTicks() && step > lastCrackStep) {
            lastCrackStep = step;
            Vec3 point = breakOrigin();
            // Picks the panel centroid whose rupture arrival time is nearest the current age, so
            // the sound follows the crack front; with no panels it stays at the origin.
            double nearest = Double.MAX_VALUE;
            for (ShieldGlass.Panel p : ShieldGlass.panels(surface())) {
                ShieldShape.Point q = p.point(p.centroid());
                Vec3 candidate = new Vec3(q.x(), q.y(), q.z()); double distance = Math.abs(ruptureArrival(candidate) - age);
                if (distance < nearest) { nearest = distance; point = candidate; }
            }
            SoundEvent sound = step % 2 == 0 ? TotemSounds.CRACK_MEDIUM.get() : TotemSounds.CRACK_LIGHT.get();
            // Pitch rises by 0.07 per step, so step 6 plays at 1.52.
            level().playSound(null, getX() + point.x, getY() + point.y, getZ() + point.z, sound, SoundSource.PLAYERS, 0.65f, 1.1f + step * 0.07f);
        }
        if (age == chainTicks()) {
            playTotemSound(TotemSounds.SHIELD_SHATTER.get(), 1);
        }
        // With chainTicks 8, the entity is removed at break age 28.
        if (age >= chainTicks() + SHARD_TICKS) discard();
    }

    public List<Crack> cracks() {
        List<Crack> out = new ArrayList<>();
        var state = entityData.get(CRACKS);
        // Copied so that appending the transient record leaves the synced tag unchanged; the 65
        // cap is 64 stored records plus that one.
        var list = state.getList("Hits", 10).copy();
        if (state.contains("LatestTransient", 10)) list.add(state.getCompound("LatestTransient"));
        for (int i = 0; i < Math.min(65, list.size()); i++) {
            var t = list.getCompound(i);
            var point = new Vec3(t.getFloat("X"), t.getFloat("Y"), t.getFloat("Z"));
            // Records with a Panel use the stored values, clamped to valid panels and strengths.
            // Records without one are located again on the current mesh, with a seed taken from
            // their index, so every call gives the same result.
            var h = t.contains("Panel")
                    ? new ShieldGlass.Hit(Mth.clamp(t.getInt("Panel"), 0, 17), new ShieldGlass.P2(t.getDouble("U"), t.getDouble("V")), Mth.clamp(t.getInt("Strength"), 1, 3), t.getLong("Seed"), t.getLong("Time"))
                    : ShieldGlass.locate(ShieldGlass.panels(surface()), new ShieldShape.Point(point.x, point.y, point.z), 1, i * 73428767L, t.getLong("Time"));
            ShieldImpactRules.Kind kind;
            // A missing or unknown kind name makes valueOf throw, and PIERCING is used instead.
            try { kind = ShieldImpactRules.Kind.valueOf(t.getString("Kind")); }
            catch (IllegalArgumentException ignored) { kind = ShieldImpactRules.Kind.PIERCING; }
            // Without a stored tier, strength 2 or more gives tier 3 and otherwise tier 2; missing
            // damage defaults to 5.
            int tier = t.contains("Tier") ? Mth.clamp(t.getInt("Tier"), 0, 3) : h.strength() >= 2 ? 3 : 2;
            out.add(new Crack(point, h.time(), h.panel(), h.position().x(), h.position().y(), h.strength(), h.seed(), kind, t.contains("Damage") ? t.getFloat("Damage") : 5, tier, t.getLong("HeatedAt"), t.getFloat("Heat")));
        }
        return out;
    }

    public float height() { return entityData.get(HEIGHT); }
    public float age(float partial) { return entityData.get(START) < 0 ? 0 : level().getGameTime() - entityData.get(START) + partial; }
    /**
     * Reaches full size after 10 ticks; the 0.02 floor keeps the mesh from flattening to zero
     * height, and age 5 gives 0.5.
     */
    public float growth(float partial) { return Mth.clamp(age(partial) / 10f, 0.02f, 1); }

    public float opacity(float partial) {
        // While breaking, the shield is fully opaque until the chain ends and invisible
        // afterwards.
        if (isBreaking()) return breakAge(partial) < chainTicks() ? 1 : 0;
        float remaining = entityData.get(DURATION) - age(partial);
        // Fades linearly over the last 10 ticks and flickers by a factor between 0.6 and 1; at 5
        // ticks left this is 0.5 × (0.6 + 0.4·|sin 10|) ≈ 0.41.
        return Mth.clamp(remaining / 10f, 0, 1) * (remaining < 10 ? 0.6f + 0.4f * (float) Math.abs(Math.sin(remaining * 2f)) : 1);
    }

    public java.util.List<ShieldShape.Face> surface() {
        float grow = growth(0);
        // Rebuilds when the mesh is missing, at least 5 ticks old, moved by more than about 0.03
        // blocks, or its growth changed.
        if (surface == null || level().getGameTime() - surfaceTick >= 5 || surfacePosition.distanceToSqr(position()) > 0.001 || grow != surfaceGrowth) {
            double[] ground = new double[ShieldShape.COUNT]; for (int i = 0; i < ground.length; i++) {
                var p = ShieldShape.ring(i, radius(), 0); double x = getX() + p.x(), z = getZ() + p.z();
                // Casts from min(2, 0.48 × height) above the ring point to 2 below it, so a height
                // of 3.5 starts 1.68 up; a miss gives -2, the ray's bottom.
                var hit = level().clip(new ClipContext(new Vec3(x, getY() + Math.min(2, height() * 0.48), z), new Vec3(x, getY() - 2, z), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
                // Ground height is stored relative to the entity and raised by 0.025.
                ground[i] = hit.getType() == HitResult.Type.MISS ? -2 : hit.getLocation().y - getY() + 0.025;
            }
            surface = ShieldShape.mesh(radius(), height(), ground);
            if (grow < 1) {
                // Only heights are scaled by growth; tier-0 faces keep their a and d vertices
                // unscaled.
                surface = surface.stream().map(f -> new ShieldShape.Face(f.tier() == 0 ? f.a() : scaleY(f.a(), grow), scaleY(f.b(), grow), scaleY(f.c(), grow), f.tier() == 0 ? f.d() : scaleY(f.d(), grow), f.tier())).toList();
            }
            surfaceTick = level().getGameTime();
            surfacePosition = position();
            surfaceGrowth = grow;
        }
        return surface;
    }

    private static ShieldShape.Point scaleY(ShieldShape.Point p, float g) { return new ShieldShape.Point(p.x(), p.y() * g, p.z()); }

    /** Collision time in [0,1], or negative when the segment misses. */
    public double entry(Vec3 start, Vec3 end) {
        // -1 is returned when the shield is not protecting; coordinates are made local before the
        // mesh test.
        if (!isProtecting()) return -1;
        Vec3 a = start.subtract(position()), b = end.subtract(position());
        return ShieldShape.entry(surface(), a.x, a.y, a.z, b.x, b.y, b.z);
    }

    /** Local position of the most recent impact. */
    public Vec3 lastHit() { return new Vec3(entityData.get(HIT_X), entityData.get(HIT_Y), entityData.get(HIT_Z)); }

    /** Ticks since the last impact, interpolated for rendering. */
    public float hitAge(float partial) { return level().getGameTime() - entityData.get(HIT_TIME) + partial; }

    /** Surface normal at a world-space contact point. */
    public Vec3 surfaceNormal(Vec3 worldPoint) {
        Vec3 local = worldPoint.subtract(position());
        var normal = ShieldRupture.normalAt(surface(), new ShieldShape.Point(local.x, local.y, local.z));
        return new Vec3(normal.x(), normal.y(), normal.z()).normalize();
    }

    /**
     * A bare damage value is treated as a PIERCING impact rated against the projectile thresholds.
     */
    public void impact(Vec3 hit, float damage) { impact(hit, ShieldImpactRules.evaluate(ShieldImpactRules.Kind.PIERCING, damage, ShieldProjectiles.thresholds())); }

    public void impact(Vec3 hit, ShieldImpactRules.Impact impact) { recordImpact(hit, impact, false, null); }

    /**
     * Each call applies the configured beam damage divided by 20, so a setting of 10 deals 0.5 per
     * call, at tier 1.
     */
    public void burn(Vec3 hit, UUID channel) { recordImpact(hit, new ShieldImpactRules.Impact(ShieldImpactRules.Kind.BEAM, TotemConfig.SHIELD_BEAM_DAMAGE.get().floatValue() / 20f, 1), false, channel); }

    private void recordImpact(Vec3 hit, ShieldImpactRules.Impact impact, boolean sonic, UUID channel) {
        // Clients and non-protecting shields ignore impacts, and that includes every impact after
        // a break starts.
        if (level().isClientSide || !isProtecting()) return;
        Vec3 local = hit.subtract(position());
        entityData.set(HIT_X, (float) local.x); entityData.set(HIT_Y, (float) local.y); entityData.set(HIT_Z, (float) local.z);
        entityData.set(HIT_TIME, level().getGameTime());
        // Working on a copy means the later set call stores a new value instead of mutating the
        // synced tag in place.
        var state = entityData.get(CRACKS).copy(); var hits = state.getList("Hits", 10);
        var panels = ShieldGlass.panels(surface());
        // Explosions give strength 3, tier 3 or higher gives strength 2, and anything else gives
        // strength 1.
        int strength = impact.kind() == ShieldImpactRules.Kind.EXPLOSIVE ? 3 : impact.tier() >= 3 ? 2 : 1;
        var h = ShieldGlass.locate(panels, new ShieldShape.Point(local.x, local.y, local.z), strength, random.nextLong(), level().getGameTime());
        var crack = new CompoundTag();
        crack.putFloat("X", (float) local.x); crack.putFloat("Y", (float) local.y); crack.putFloat("Z", (float) local.z); crack.putLong("Time", h.time());
        crack.putInt("Panel", h.panel()); crack.putDouble("U", h.position().x()); crack.putDouble("V", h.position().y());
        crack.putInt("Strength", h.strength()); crack.putLong("Seed", h.seed());
        crack.putString("Kind", impact.kind().name()); crack.putFloat("Damage", impact.damage()); crack.putInt("Tier", impact.tier());
        boolean beam = impact.kind() == ShieldImpactRules.Kind.BEAM;
        boolean merged = false;
        if (beam) { // a beam from the same source within 0.4 blocks on the same panel keeps heating one crack
            long now = level().getGameTime();
            crack.putUUID("BeamSource", channel); crack.putLong("HeatedAt", now); crack.putFloat("Heat", 0.08f);
            // Walks from the newest record and stops at the first one from this source, merging
            // only if it is close enough; new beam cracks start at heat 0.08.
            for (int i = hits.size() - 1; i >= 0; i--) { var old = hits.getCompound(i);
                if (old.hasUUID("BeamSource") && old.getUUID("BeamSource").equals(channel)) { var anchor = new Vec3(old.getFloat("X"), old.getFloat("Y"), old.getFloat("Z"));
                    // Decays the old heat with the same rule as Crack.heatAt and then adds 0.04:
                    // heat 0.5 last heated 10 ticks ago becomes 0.5 - 9/30 + 0.04 = 0.24.
                    if (anchor.distanceToSqr(local) <= 0.16 && old.getInt("Panel") == h.panel()) { float heat = Math.max(0, old.getFloat("Heat") - Math.max(0, now - old.getLong("HeatedAt") - 1) / 30f);
                        old.putFloat("Heat", Math.min(1, heat + 0.04f)); old.putLong("HeatedAt", now); old.putFloat("Damage", old.getFloat("Damage") + impact.damage()); merged = true;
                    } break;
                }
            }
        }
        // A full list evicts its first BLUNT or tier-0 PIERCING record; if none exists, the list
        // stays full.
        if (!merged && hits.size() >= 64) for (int i = 0; i < hits.size(); i++) { var old = hits.getCompound(i);
            String kind = old.getString("Kind"); if (kind.equals("BLUNT") || kind.equals("PIERCING") && old.getInt("Tier") == 0) { hits.remove(i); break; }
        }
        if (!merged && hits.size() < 64) { hits.add(crack); state.remove("LatestTransient"); }
        else if (impact.kind() == ShieldImpactRules.Kind.BLUNT || impact.kind() == ShieldImpactRules.Kind.PIERCING && impact.tier() == 0) state.put("LatestTransient", crack);
        // Area damage is added for every impact, whether or not a crack record was stored.
        damageAreas.hit(panels.get(h.panel()), h.position(), impact.damage());
        var areas = new ListTag(); for (var area : damageAreas.entries()) { var tag = new CompoundTag();
            tag.putInt("Key", area.key()); tag.putInt("Panel", area.panel()); tag.putDouble("U", area.point().x()); tag.putDouble("V", area.point().y());
            tag.putFloat("Damage", area.damage()); tag.putLong("Order", area.order()); areas.add(tag);
        }
        state.put("Hits", hits); state.put("Areas", areas); entityData.set(CRACKS, state);

        // Durability floors at 0, and reaching exactly 0 triggers the break below.
        entityData.set(HEALTH, Math.max(0, durability() - impact.damage()));
        if (durability() == 0) {
            Vec3 origin = local;
            var worst = damageAreas.worst();
            // The break starts at the most damaged area, but explosions (sonic) and an empty map
            // use the impact point.
            if (!sonic && worst != null) { var p = panels.get(worst.panel()).point(worst.point());
                origin = new Vec3(p.x(), p.y(), p.z());
            }
            entityData.set(ORIGIN_X, (float) origin.x); entityData.set(ORIGIN_Y, (float) origin.y); entityData.set(ORIGIN_Z, (float) origin.z);
            entityData.set(BREAK_START, level().getGameTime());
            lastCrackStep = 0;
            level().playSound(null, getX() + origin.x, getY() + origin.y, getZ() + origin.z, SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.1f, 1.45f);
        }
        if (beam) {
            // Beam sounds play at most every 8 ticks, and the hiss plays on about half of them.
            if (level().getGameTime() - soundTick >= 8) {
                level().playSound(null, hit.x, hit.y, hit.z, TotemSounds.SHIELD_BEAM_CRACK.get(), SoundSource.PLAYERS, 0.22f, 0.95f + random.nextFloat() * 0.15f);
                if (random.nextBoolean()) level().playSound(null, hit.x, hit.y, hit.z, TotemSounds.SHIELD_BEAM_HISS.get(), SoundSource.PLAYERS, 0.14f, 1f);
                soundTick = level().getGameTime();
            }
        } else {
            // The chime ignores the throttle and plays on every heavy impact.
            if (impact.tier() >= 3) level().playSound(null, hit.x, hit.y, hit.z, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.16f, 1.7f);
            if (level().getGameTime() - soundTick >= 2) {
                level().playSound(null, hit.x, hit.y, hit.z, TotemSounds.SHIELD_DEFLECT.get(), SoundSource.PLAYERS, 0.45f, 0.96f + random.nextFloat() * 0.08f);
                if (impact.kind() != ShieldImpactRules.Kind.BLUNT && impact.tier() > 0) {
                    var crackSound = impact.tier() == 1 ? TotemSounds.CRACK_LIGHT : impact.tier() == 2 ? TotemSounds.CRACK_MEDIUM : TotemSounds.CRACK_HEAVY;
                    // Volume rises from 0.25 on an undamaged shield to 0.40 when fully worn.
                    level().playSound(null, hit.x, hit.y, hit.z, crackSound.get(), SoundSource.PLAYERS, 0.25f + 0.15f * damageFraction(), 1);
                }
                soundTick = level().getGameTime();
            }
        }
    }

    /** True if this shield already absorbed an explosion from the given source during the current tick. */
    public boolean stoppedSameBoom(UUID source) { return source.equals(stoppedBoom) && stoppedBoomTick == level().getGameTime(); }
    /**
     * The explosion is charged the full remaining durability, so one absorbed explosion always
     * breaks the shield, from the point of impact.
     */
    public void absorbBoom(Vec3 hit, UUID source) {
        if (!isProtecting()) return;
        stoppedBoom = source; stoppedBoomTick = level().getGameTime();
        recordImpact(hit, new ShieldImpactRules.Impact(ShieldImpactRules.Kind.EXPLOSIVE, durability(), 3), true, null);
    }

    /** Containment is tested against the already deformed dome surface. */
    public boolean contains(Vec3 point) {
        // A vertical segment from above the dome down to the point crosses the surface only if the
        // point lies beneath the dome.
        Vec3 p = point.subtract(position());
        if (p.y < 0 || p.y > height()) return false;
        return ShieldShape.entry(surface(), p.x, height() + 2, p.z, p.x, p.y, p.z) >= 0;
    }

    @Override protected void activeTick() {
        // Backdated by activeTicks, so age counts from activation even when START is set late or
        // re-derived after loading.
        if (entityData.get(START) < 0) entityData.set(START, level().getGameTime() - activeTicks);
    }

    @Override protected void clientTick() {
        if (isBreaking()) return;
        // While intact, a particle rises on about one client tick in three from a vertex on a
        // random side.
        if (random.nextInt(3) == 0) {
            int i = random.nextInt(ShieldShape.COUNT);
            var p = surface().get(i * ShieldShape.PANELS_PER_SIDE).a();
            level().addParticle(ParticleTypes.END_ROD, getX() + p.x(), getY() + p.y() + 0.08, getZ() + p.z(), 0, 0.025, 0);
        }
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("Height", height());
        tag.putInt("Capacity", capacity());
        tag.putFloat("Durability", durability());
        // Version 2 marks Durability as an absolute value; older saves are rescaled on load.
        tag.putInt("DamageModelVersion", 2);
        tag.put("Cracks", entityData.get(CRACKS).copy());
        // Break progress is saved as a relative age, not an absolute tick, so it is rebuilt
        // against the game time at load.
        tag.putInt("BreakAge", isBreaking() ? (int) breakAge(0) : -1);
        tag.putInt("ChainTicks", chainTicks());
        var origin = breakOrigin(); tag.putDouble("BreakX", origin.x); tag.putDouble("BreakY", origin.y); tag.putDouble("BreakZ", origin.z);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        float h = tag.contains("Height") ? tag.getFloat("Height") : 3.5f;
        // Non-finite or absent heights become 3.5; other values are clamped to 1..16.
        entityData.set(HEIGHT, Float.isFinite(h) ? Mth.clamp(h, 1, 16) : 3.5f);
        entityData.set(DURATION, durationTicks);
        // Cleared so that activeTick derives it again from activeTicks.
        entityData.set(START, -1L);
        int savedCapacity = tag.contains("Capacity") ? Mth.clamp(tag.getInt("Capacity"), 1, 4096) : 60;
        float savedHealth = tag.contains("Durability") ? tag.getFloat("Durability") : savedCapacity;
        if (!Float.isFinite(savedHealth)) savedHealth = savedCapacity;
        // A missing version reads as 0, so saves without one count as legacy.
        boolean legacy = tag.getInt("DamageModelVersion") < 2;
        int configured = TotemConfig.SPEC.isLoaded() ? TotemConfig.SHIELD_DURABILITY.get() : TotemConfig.SHIELD_DURABILITY.getDefault();
        entityData.set(CAPACITY, legacy ? configured : savedCapacity);
        // Legacy health keeps its fraction of capacity: 30 of 60 with a configured 100 becomes 50.
        entityData.set(HEALTH, Mth.clamp(legacy ? savedHealth / savedCapacity * capacity() : savedHealth, 0, capacity()));
        entityData.set(CHAIN, tag.contains("ChainTicks") ? Mth.clamp(tag.getInt("ChainTicks"), 1, 100) : 8);
        entityData.set(ORIGIN_X, tag.getFloat("BreakX")); entityData.set(ORIGIN_Y, tag.getFloat("BreakY")); entityData.set(ORIGIN_Z, tag.getFloat("BreakZ"));
        entityData.set(CRACKS, tag.getCompound("Cracks").copy());
        damageAreas.restore(readAreas(entityData.get(CRACKS)));
        // If no areas were saved but crack records exist, the damage map is rebuilt from those
        // cracks.
        if (damageAreas.entries().isEmpty() && !cracks().isEmpty()) {
            var panels = ShieldGlass.panels(surface());
            for (var hit : cracks()) damageAreas.hit(panels.get(hit.panel()), new ShieldGlass.P2(hit.u(), hit.v()), hit.damage());
        }
        entityData.set(BREAK_START, tag.contains("BreakAge") && tag.getInt("BreakAge") >= 0
                ? Math.max(0, level().getGameTime() - Mth.clamp(tag.getInt("BreakAge"), 0, chainTicks() + SHARD_TICKS)) : -1L);
        // A shield loaded at zero durability but not breaking starts its break at once.
        if (durability() == 0 && !isBreaking()) entityData.set(BREAK_START, level().getGameTime());
    }
}
