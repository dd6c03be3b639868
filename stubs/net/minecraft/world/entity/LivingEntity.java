// Stand-in for Minecraft's LivingEntity: health, attributes, effects that tick and expire, damage with
// the NeoForge damage and death events, knockback, item use in hand, and a plain walk/fall physics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.HostLog;
import net.minecraft.world.InteractionHand;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
    private float health;
    private boolean dead;
    private float lastHurt;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private LivingEntity lastHurtByMob;
    private Player lastHurtByPlayer;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    /** Ticks left of the hurt flash; a landed hit sets it to hurtDuration. */
    public int hurtTime, hurtDuration = 10;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        for (Holder<Attribute> a : new Holder[]{Attributes.MAX_HEALTH, Attributes.MOVEMENT_SPEED, Attributes.ATTACK_SPEED,
                Attributes.ATTACK_DAMAGE, Attributes.KNOCKBACK_RESISTANCE})
            attributes.put(a, new AttributeInstance(a));
        health = getMaxHealth();
    }

    /**
     * Nothing is registered here, so health lives in a plain field; the game keeps health in
     * synched entity data.
     */
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    /**
     * Only health is read and written here; the game's save also holds effects, attributes and
     * more.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) { health = tag.getFloat("Health"); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putFloat("Health", health); }

    /** Sets an attribute's base value, e.g. a mob's max health; health follows a max-health change. */
    protected void setBase(Holder<Attribute> attribute, double value) {
        getAttribute(attribute).setBaseValue(value);
        if (attribute == Attributes.MAX_HEALTH) health = (float) value;
    }

    // ---- attributes and health ----
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.get(attribute).getValue(); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float getHealth() { return health; }
    public void setHealth(float value) { health = Math.clamp(value, 0, getMaxHealth()); }
    /**
     * No NeoForge heal event is posted here, unlike the game, where a listener can change or
     * cancel the healing.
     */
    public void heal(float amount) { if (health > 0) setHealth(health + amount); }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }
    @Override public boolean isPickable() { return !isRemoved(); }
    @Override public boolean isPushable() { return isAlive(); }
    /**
     * Always false in this stub; the game reports whether the entity is gliding.
     */
    public boolean isFallFlying() { return false; }

    // ---- effects ----
    public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }

    /** Keeps the stronger of the old and new effect, as the game does: a higher amplifier, or the same one lasting longer. */
    public boolean addEffect(MobEffectInstance instance, Entity source) {
        MobEffectInstance old = effects.get(instance.getEffect());
        if (old != null && (old.getAmplifier() > instance.getAmplifier()
                || old.getAmplifier() == instance.getAmplifier() && !old.endsWithin(instance.getDuration() - 1))) return false;
        if (old != null) old.getEffect().value().removeAttributeModifiers(this);
        effects.put(instance.getEffect(), instance);
        instance.getEffect().value().addAttributeModifiers(this, instance.getAmplifier());
        if (!level().isClientSide) HostLog.line("effect", this + " gets " + effectName(instance) + " for " + instance.getDuration() + " ticks" + (source != null ? " from " + source : ""));
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = effects.remove(effect);
        if (removed != null) removed.getEffect().value().removeAttributeModifiers(this);
        return removed != null;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }
    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    public static String effectName(MobEffectInstance instance) {
        MobEffect e = instance.getEffect().value();
        return BuiltInRegistries.MOB_EFFECT.getKey(e) + " " + (instance.getAmplifier() + 1);
    }

    private void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(effects.values())) {
            if (effects.get(instance.getEffect()) != instance) continue;
            if (!instance.tick(this)) {
                effects.remove(instance.getEffect());
                instance.getEffect().value().removeAttributeModifiers(this);
                if (!level().isClientSide) HostLog.line("effect", this + " loses " + effectName(instance));
            }
        }
    }

    // ---- damage ----
    private static final TagKey<DamageType> BYPASSES_COOLDOWN = TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace("bypasses_cooldown"));

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isDeadOrDying() || isRemoved()) return false;
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) return false;
        amount = event.getAmount();
        if (invulnerableTime > 10 && !source.is(BYPASSES_COOLDOWN)) {
            // Still within the grace time of the last hit: only damage above it lands (unless the type is tagged to skip it).
            if (amount <= lastHurt) return false;
            float dealt = amount - lastHurt;
            lastHurt = amount;
            amount = dealt;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
        }
        if (source.getEntity() instanceof LivingEntity attacker) lastHurtByMob = attacker;
        if (source.getEntity() instanceof Player player) lastHurtByPlayer = player;
        // The amount comes straight off health: unlike the game, no armor, effects, absorption or
        // blocking reduce it, and no knockback from the attacker follows.
        setHealth(health - amount);
        hurtTime = hurtDuration;
        HostLog.line("damage", this + " took " + fmt(amount) + " (" + source + "), health " + fmt(health) + "/" + fmt(getMaxHealth()));
        if (isDeadOrDying()) die(source);
        return true;
    }

    private static String fmt(float f) { return String.format(java.util.Locale.ROOT, "%.1f", f); }

    public void die(DamageSource source) {
        if (dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            if (health <= 0) health = 0.5F;
            return;
        }
        dead = true;
        HostLog.line("death", this + " died (" + source + ")");
        // Non-players leave at once here; the game keeps the body for a 20-tick death animation
        // and drops its loot.
        if (!(this instanceof Player)) remove(RemovalReason.KILLED);
    }


    public LivingEntity getKillCredit() { return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob; }

    /** Pushes away from (x, z) as the game's knockback does, weakened by knockback resistance. */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0) return;
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(x, 0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2 - push.x, onGround() ? Math.min(0.4, motion.y / 2 + strength) : motion.y, motion.z / 2 - push.z);
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        // Beyond 128 blocks this gives true without a ray test; the game gives false.
        return to.distanceTo(from) > 128 || level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    // ---- hands and item use ----
    public ItemStack getItemInHand(InteractionHand hand) { return hands[hand.ordinal()]; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands[hand.ordinal()] = stack; }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }
    /**
     * Always RIGHT here; in the game mobs and players can be left-handed.
     */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.getItem().getUseDuration(stack, this);
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public InteractionHand getUsedItemHand() { return usedHand; }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    public void releaseUsingItem() {
        if (!useItem.isEmpty()) useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
        stopUsingItem();
    }

    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        // Compared by identity, so an equal but different stack stops the use here, where the game
        // stops only when the item changes.
        if (getItemInHand(usedHand) != useItem) {
            stopUsingItem();
            return;
        }
        useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
        if (--useItemRemaining == 0 && isUsingItem()) {
            ItemStack result = useItem.getItem().finishUsingItem(useItem, level(), this);
            if (result != useItem) setItemInHand(usedHand, result);
            stopUsingItem();
        }
    }

    // ---- ticking ----
    @Override
    public void tick() {
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        super.tick();
        // The head looks where the entity looks; the body turns to stay within 50 degrees of it.
        yHeadRot = getYRot();
        yBodyRot = yHeadRot - net.minecraft.util.Mth.clamp(net.minecraft.util.Mth.wrapDegrees(yHeadRot - yBodyRot), -50, 50);
        if (hurtTime > 0) hurtTime--;
        updatingUsingItem();
        if (!level().isClientSide) tickEffects();
        if (!level().isClientSide && isAlive()) travel();
    }

    /** Plain physics: gravity, ground friction and drag; a knocked-back entity slides and stops. */
    protected void travel() {
        // No movement input is read, so entities only fall and slide, and gravity comes before the
        // move where the game subtracts it after; ground friction is fixed at 0.546, the game's
        // value for a block of friction 0.6, whatever lies below.
        setDeltaMovement(getDeltaMovement().add(0, -0.08, 0));
        move(MoverType.SELF, getDeltaMovement());
        float friction = onGround() ? 0.546F : 0.91F;
        Vec3 after = getDeltaMovement();
        setDeltaMovement(after.x * friction, after.y * 0.98, after.z * friction);
    }
}
