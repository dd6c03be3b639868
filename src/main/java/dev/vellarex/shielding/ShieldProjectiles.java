/*
 * Turns a projectile striking the shield into a damage verdict, then moves the projectile as it
 * reacts. evaluate picks a damage kind and amount. A snowball gets a fixed zero, a config override
 * for the entity type comes next, tridents and arrows get piercing damage adjusted by
 * enchantments, and the other known types read per-type config values; every path except the
 * snowball ends in ShieldImpactRules.evaluate with thresholds(). bounce reflects an arrow or
 * trident off a surface normal, while nativeImpact puts a projectile just outside the shield and
 * lets it run its own hit behaviour. Both send clients a teleport packet so the new position shows
 * at once.
 */
package dev.vellarex.shielding;

import dev.vellarex.common.TotemConfig;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.LlamaSpit;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.ThrownEgg;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.entity.projectile.windcharge.AbstractWindCharge;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ShieldProjectiles {
    /**
     * Each tier is raised to at least the one before, so the three thresholds never decrease;
     * config values 6, 4, 10 give 6, 6, 10.
     */
    public static ShieldImpactRules.Thresholds thresholds() {
        float one = TotemConfig.SHIELD_TIER_ONE.get().floatValue();
        float two = Math.max(one, TotemConfig.SHIELD_TIER_TWO.get().floatValue());
        return new ShieldImpactRules.Thresholds(one, two, Math.max(two, TotemConfig.SHIELD_TIER_THREE.get().floatValue()));
    }

    /**
     * Each config entry is parsed on its own and checked against the entity type's registry key
     * string, so when several entries name the same type the last one wins. Returns null when no
     * entry matches.
     */
    public static ShieldImpactRules.Override override(Projectile projectile) {
        ShieldImpactRules.Override match = null;
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(projectile.getType()).toString();
        for (String entry : TotemConfig.SHIELD_PROJECTILE_OVERRIDES.get()) {
            ShieldImpactRules.Override rule = ShieldImpactRules.parseOverrides(List.of(entry)).get(id);
            if (rule != null) match = rule;
        }
        return match;
    }

    public static ShieldImpactRules.Impact evaluate(Projectile projectile, ShieldingTotemEntity shield) {
        // Snowballs are handled before overrides are looked up, so no override can give them
        // damage.
        if (projectile instanceof Snowball) return new ShieldImpactRules.Impact(ShieldImpactRules.Kind.BLUNT, 0f, 0);
        ShieldImpactRules.Override override = override(projectile);
        if (override != null) return ShieldImpactRules.evaluate(override.kind(), override.damage(), thresholds());

        // A trident starts at 8 damage and gets enchantment changes only on a server level; the
        // damage source falls back to the trident itself when it has no owner.
        if (projectile instanceof ThrownTrident trident) {
            float damage = 8f;
            if (projectile.level() instanceof ServerLevel level)
                damage = EnchantmentHelper.modifyDamage(level, trident.getWeaponItem(), shield,
                        projectile.damageSources().trident(trident, projectile.getOwner() == null ? projectile : projectile.getOwner()), damage);
            return ShieldImpactRules.evaluate(ShieldImpactRules.Kind.PIERCING, damage, thresholds());
        }
        if (projectile instanceof AbstractArrow arrow) {
            double base = arrow.getBaseDamage();
            if (arrow.getWeaponItem() != null && projectile.level() instanceof ServerLevel level)
                base = EnchantmentHelper.modifyDamage(level, arrow.getWeaponItem(), shield,
                        projectile.damageSources().arrow(arrow, projectile.getOwner() == null ? projectile : projectile.getOwner()), (float) base);
            // This non-critical damage is computed only to size the random critical bonus; the
            // returned value recomputes damage from the same speed and base, with the crit flag
            // and that bonus.
            int plainDamage = ShieldImpactRules.arrowDamage((float) projectile.getDeltaMovement().length(), base, false, 0);
            int bonus = arrow.isCritArrow() ? arrow.getRandom().nextInt(ShieldImpactRules.criticalBound(plainDamage)) : 0;
            return ShieldImpactRules.evaluate(ShieldImpactRules.Kind.PIERCING,
                    ShieldImpactRules.arrowDamage((float) projectile.getDeltaMovement().length(), base, arrow.isCritArrow(), bonus), thresholds());
        }
        // Other types default to blunt and read their damage from config. Small fireballs count as
        // heat, wither skulls and large fireballs as explosive, and unmatched types use the
        // unknown-blunt value.
        ShieldImpactRules.Kind kind = ShieldImpactRules.Kind.BLUNT;
        float damage;
        if (projectile instanceof FishingHook) damage = TotemConfig.SHIELD_FISHING_DAMAGE.get().floatValue();
        else if (projectile instanceof ThrownEgg) damage = TotemConfig.SHIELD_EGG_DAMAGE.get().floatValue();
        else if (projectile instanceof ThrownEnderpearl) damage = TotemConfig.SHIELD_PEARL_DAMAGE.get().floatValue();
        else if (projectile instanceof LlamaSpit) damage = TotemConfig.SHIELD_LLAMA_DAMAGE.get().floatValue();
        else if (projectile instanceof ThrownPotion) damage = TotemConfig.SHIELD_POTION_DAMAGE.get().floatValue();
        else if (projectile instanceof AbstractWindCharge) damage = TotemConfig.SHIELD_WIND_DAMAGE.get().floatValue();
        else if (projectile instanceof ShulkerBullet) damage = TotemConfig.SHIELD_SHULKER_DAMAGE.get().floatValue();
        else if (projectile instanceof SmallFireball) { kind = ShieldImpactRules.Kind.HEAT; damage = TotemConfig.SHIELD_SMALL_FIREBALL_DAMAGE.get().floatValue(); }
        else if (projectile instanceof WitherSkull) { kind = ShieldImpactRules.Kind.EXPLOSIVE; damage = TotemConfig.SHIELD_WITHER_DAMAGE.get().floatValue(); }
        else if (projectile instanceof LargeFireball) { kind = ShieldImpactRules.Kind.EXPLOSIVE; damage = TotemConfig.SHIELD_GHAST_DAMAGE.get().floatValue(); }
        else if (projectile instanceof FireworkRocketEntity rocket) {
            kind = ShieldImpactRules.Kind.EXPLOSIVE;
            // A rocket with no firework component counts as zero stars and becomes a zero-damage
            // blunt hit. Otherwise damage is base plus stars times the per-star value: base 2,
            // per-star 1.5 and 3 stars give 6.5.
            Fireworks fireworks = rocket.getItem().get(DataComponents.FIREWORKS);
            int stars = fireworks == null ? 0 : fireworks.explosions().size();
            if (stars == 0) kind = ShieldImpactRules.Kind.BLUNT;
            damage = stars == 0 ? 0f : TotemConfig.SHIELD_FIREWORK_BASE_DAMAGE.get().floatValue()
                    + stars * TotemConfig.SHIELD_FIREWORK_STAR_DAMAGE.get().floatValue();
        }
        else damage = TotemConfig.SHIELD_UNKNOWN_BLUNT_DAMAGE.get().floatValue();
        return ShieldImpactRules.evaluate(kind, damage, thresholds());
    }

    public static void bounce(AbstractArrow arrow, Vec3 normal, Vec3 pos) {
        Vec3 velocity = arrow.getDeltaMovement();
        // Mirrors velocity about the normal (v minus 2(v·n)n), which is exact only for a unit
        // normal, and keeps 20% of the speed. Velocity (0,0,-3) against normal (0,0,1) gives
        // (0,0,0.6).
        Vec3 reflected = velocity.subtract(normal.scale(2D * velocity.dot(normal))).scale(0.20D);
        // The 0.08 push along the normal starts the arrow outside the surface it just hit.
        arrow.setPos(pos.add(normal.scale(0.08D)));
        arrow.setDeltaMovement(reflected);
        // Clearing the ground, shake and crit state lets the arrow fly on as a loose projectile;
        // hasImpulse marks the changed velocity for syncing.
        arrow.inGround = false;
        arrow.shakeTime = 0;
        arrow.setCritArrow(false);
        arrow.hasImpulse = true;
        if (arrow instanceof ThrownTrident trident) {
            // Marks the trident as having already dealt its damage, so its hit counts as spent.
            trident.dealtDamage = true;
            trident.playSound(SoundEvents.TRIDENT_HIT, 1f, 1f);
        } else {
            arrow.playSound(SoundEvents.AMETHYST_BLOCK_HIT, 0.7f, 1.4f);
            if (arrow.level() instanceof ServerLevel level)
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.x, pos.y, pos.z, 5, 0.06D, 0.06D, 0.06D, 0.02D);
        }
        // Broadcasting a teleport packet makes clients snap to the moved position instead of
        // interpolating.
        if (arrow.level() instanceof ServerLevel level)
            level.getChunkSource().broadcast(arrow, new ClientboundTeleportEntityPacket(arrow));
    }

    public static void nativeImpact(Projectile projectile, ShieldingTotemEntity shield, Vec3 pos, Vec3 normal) {
        // Ender pearls sit further out: half the owner's width plus 0.12, but at least 0.35 (owner
        // width 0.6 gives 0.42, no owner gives 0.35). Every other projectile sits 0.04 out. The
        // position is set before the hit so the effects and teleport happen outside the shield.
        double offset = projectile instanceof ThrownEnderpearl ? Math.max(0.35D, projectile.getOwner() == null ? 0.35D : projectile.getOwner().getBbWidth() * 0.5D + 0.12D) : 0.04D;
        projectile.setPos(pos.add(normal.scale(offset)));
        if (projectile.level() instanceof ServerLevel level)
            level.getChunkSource().broadcast(projectile, new ClientboundTeleportEntityPacket(projectile));
        if (projectile instanceof ThrownPotion potion) {
            PotionContents contents = potion.getItem().getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
            // Potions skip their own hit logic. One of two level events is played, chosen by
            // whether the potion has instant effects and tinted with the contents' colour, and the
            // entity is discarded without reaching the shared path below.
            projectile.level().levelEvent(contents.potion().isPresent() && contents.potion().get().value().hasInstantEffects() ? 2007 : 2002, projectile.blockPosition(), contents.getColor());
            projectile.discard();
            return;
        }
        // Other projectiles run their own hit-or-deflect handling against the shield entity at the
        // impact point; pearls and shulker bullets then get extra particles or sound.
        projectile.hitTargetOrDeflectSelf(new EntityHitResult(shield, pos));
        if (projectile.level() instanceof ServerLevel level) {
            if (projectile instanceof ThrownEnderpearl)
                level.sendParticles(ParticleTypes.PORTAL, projectile.getX(), projectile.getY() + 0.5D, projectile.getZ(), 32, 0.2D, 0.5D, 0.2D, 0.2D);
            if (projectile instanceof ShulkerBullet) {
                level.sendParticles(ParticleTypes.EXPLOSION, projectile.getX(), projectile.getY(), projectile.getZ(), 2, 0.2D, 0.2D, 0.2D, 0D);
                projectile.playSound(SoundEvents.SHULKER_BULLET_HIT, 1f, 1f);
            }
        }
        // Projectiles that their own hit handling did not remove are discarded here, so none
        // continues past the shield.
        if (!projectile.isRemoved()) projectile.discard();
    }

    private ShieldProjectiles() {}
}
