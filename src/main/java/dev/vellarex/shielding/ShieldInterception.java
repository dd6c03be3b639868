/*
 * Stops projectiles, explosions, sonic booms and firework damage at shielding totem entities on
 * the server. Projectile tick and impact handlers pass the segment a projectile travels to
 * intercept. That method finds the nearest active shield the segment enters and gives way if an
 * entity or block would be hit first. It then bounces or discards the projectile, or lets its own
 * impact run through resolveNative. While that impact runs, a thread-local context lets the
 * explosion, damage, cloud and impact handlers suppress vanilla effects inside the struck shield
 * and record the largest explosion radius. The final Impact goes to the shield's impact method.
 */
package dev.vellarex.shielding;

import java.util.List;

import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityAttachment;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.entity.projectile.windcharge.AbstractWindCharge;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class ShieldInterception {
    /**
     * State for one native impact being resolved: the projectile, the shield it struck, and the
     * largest explosion radius seen while it ran.
     */
    private static final class ImpactContext {
        final Projectile projectile;
        final ShieldingTotemEntity shield;
        float explosionRadius;

        ImpactContext(Projectile projectile, ShieldingTotemEntity shield) {
            this.projectile = projectile;
            this.shield = shield;
        }
    }

    /**
     * Set only while resolveNative runs ShieldProjectiles.nativeImpact on this thread, so handlers
     * fired during that call can tell they are inside it; null at all other times.
     */
    private static final ThreadLocal<ImpactContext> NATIVE_IMPACT = new ThreadLocal<>();

    /** Removes shielded blocks and entities from a detonation and records the radius of a native impact. */
    @SubscribeEvent
    public static void explosion(ExplosionEvent.Detonate event) {
        if (event.getLevel().isClientSide) return;
        ImpactContext context = NATIVE_IMPACT.get();
        // Only detonations in the projectile's own level count; Math.max keeps the largest radius
        // when one impact sets off several explosions.
        if (context != null && context.projectile.level() == event.getLevel()) {
            context.explosionRadius = Math.max(context.explosionRadius, event.getExplosion().radius());
        }
        Vec3 origin = event.getExplosion().center();
        // The search reaches radius * 2 + 18 blocks from the center, so a radius 4 blast looks 26
        // blocks each way, and only protecting shields are kept.
        List<ShieldingTotemEntity> shields = event.getLevel().getEntitiesOfClass(ShieldingTotemEntity.class,
                new AABB(origin, origin).inflate(event.getExplosion().radius() * 2 + 18), s -> s.isProtecting());
        event.getAffectedEntities().removeIf(entity -> protectedBy(shields, context, entity.position(), origin));
        event.getAffectedBlocks().removeIf(pos -> protectedBy(shields, context, Vec3.atCenterOf(pos), origin));
    }

    /**
     * A point is protected if it lies in the shield of the native impact now running, whatever the
     * origin, or inside any listed shield that does not also contain the blast center, so a blast
     * started inside a shield still hits that shield's interior.
     */
    private static boolean protectedBy(List<ShieldingTotemEntity> shields, ImpactContext context, Vec3 target,
            Vec3 origin) {
        if (context != null && context.shield.contains(target)) return true;
        for (ShieldingTotemEntity shield : shields) {
            if (shield.contains(target) && !shield.contains(origin)) return true;
        }
        return false;
    }

    /** Prevent vanilla damage during one resolved native impact, including firework rockets from outside a shield. */
    @SubscribeEvent
    public static void nativeDamage(LivingIncomingDamageEvent event) {
        ImpactContext context = NATIVE_IMPACT.get();
        // During a native impact, every non-fall damage to a living entity inside the struck
        // shield is canceled, and the handler returns without the firework check.
        if (context != null
                && event.getEntity().level() == context.projectile.level()
                && context.shield.contains(event.getEntity().position())) {
            // Fall damage is not a projectile hit.
            if (!event.getSource().is(DamageTypes.FALL)) event.setCanceled(true);
            return;
        }
        Entity direct = event.getSource().getDirectEntity();
        // Firework rocket damage on the server is canceled when the victim is inside a protecting
        // shield within 18 blocks that does not contain the rocket itself.
        if (direct instanceof FireworkRocketEntity && !event.getEntity().level().isClientSide) {
            Vec3 target = event.getEntity().position();
            for (ShieldingTotemEntity shield : direct.level().getEntitiesOfClass(ShieldingTotemEntity.class,
                    new AABB(target, target).inflate(18), s -> s.isProtecting())) {
                if (shield.contains(target) && !shield.contains(direct.position())) {
                    event.setCanceled(true);
                    return;
                }
            }
        }
    }

    @SubscribeEvent
    public static void nativeCloud(EntityJoinLevelEvent event) {
        // Every area effect cloud that tries to join any level during a native impact is refused.
        if (NATIVE_IMPACT.get() != null && event.getEntity() instanceof AreaEffectCloud) event.setCanceled(true);
    }

    /** Cancel a sonic boom whose path enters a shield around its target. */
    @SubscribeEvent
    public static void sonicBoom(LivingIncomingDamageEvent event) {
        // Only server-side sonic boom damage with a known source entity is handled.
        if (event.getEntity().level().isClientSide || !event.getSource().is(DamageTypes.SONIC_BOOM)) return;
        Entity source = event.getSource().getEntity();
        if (source == null) return;
        Vec3 target = event.getEntity().getEyePosition();
        // A Warden's boom starts at its chest attachment, rotated by its yaw; any other source
        // uses its eye position.
        Vec3 origin = source instanceof Warden
                ? source.position().add(source.getAttachments().get(EntityAttachment.WARDEN_CHEST, 0, source.getYRot()))
                : source.getEyePosition();
        ShieldingTotemEntity chosen = null;
        // The start value of 2 admits any entry value from 0 up to but not including 2, and the
        // smallest such value wins.
        double nearest = 2;
        for (ShieldingTotemEntity shield : source.level().getEntitiesOfClass(ShieldingTotemEntity.class,
                new AABB(target, target).inflate(17, 18, 17))) {
            // Only shields enclosing the victim's eyes matter here, and this search does not
            // filter on isProtecting.
            if (!shield.contains(target)) continue;
            // When the shield reports it already stopped this source's boom, the damage is
            // canceled without a second absorbBoom.
            if (shield.stoppedSameBoom(source.getUUID())) {
                event.setCanceled(true);
                return;
            }
            double t = shield.entry(origin, target);
            if (t >= 0 && t < nearest) {
                chosen = shield;
                nearest = t;
            }
        }
        if (chosen != null) {
            // The absorption point lies at fraction nearest along origin to target, so 0.5 is the
            // midpoint.
            chosen.absorbBoom(origin.lerp(target, nearest), source.getUUID());
            event.setCanceled(true);
        }
    }

    /** Check the coming tick's movement; shulker bullets are left to the post-move check. */
    @SubscribeEvent
    public static void before(EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof Projectile p) || p.level().isClientSide || p.isRemoved()) return;
        // A trident that has already dealt damage is never intercepted.
        if (p instanceof ThrownTrident trident && trident.dealtDamage) return;
        Vec3 movement = p.getDeltaMovement();
        // A rocket not shot at an angle is predicted with its horizontal speed scaled by 1.15
        // unless it collided sideways, plus 0.04 upward, so (1, 0, 0) becomes (1.15, 0.04, 0).
        if (p instanceof FireworkRocketEntity rocket && !rocket.isShotAtAngle()) {
            movement = movement.multiply(p.horizontalCollision ? 1 : 1.15, 1,
                    p.horizontalCollision ? 1 : 1.15).add(0, 0.04, 0);
        }
        // Shulker bullets are skipped here, and canceling the pre-tick event keeps an intercepted
        // projectile from running its tick.
        if (!(p instanceof ShulkerBullet) && intercept(p, p.position(), p.position().add(movement), true)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void impact(ProjectileImpactEvent event) {
        Projectile p = event.getProjectile();
        // Impacts raised by nativeImpact itself must not be intercepted again.
        if (NATIVE_IMPACT.get() != null) return;
        // Rockets trace from their previous-tick position, all other projectiles from where they
        // are now.
        Vec3 start = p instanceof FireworkRocketEntity ? new Vec3(p.xo, p.yo, p.zo) : p.position();
        if (!p.level().isClientSide && intercept(p, start, event.getRayTraceResult().getLocation(), false)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void after(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Projectile p) || p.level().isClientSide || p.isRemoved()) return;
        // Check the path the projectile actually moved this tick.
        intercept(p, new Vec3(p.xo, p.yo, p.zo), p.position(), false);
    }

    private static boolean intercept(Projectile p, Vec3 start, Vec3 end, boolean beforeTick) {
        if (p instanceof ThrownTrident trident && trident.dealtDamage) return false;
        // A segment shorter than 1e-6 blocks (squared length under 1e-12) is ignored.
        if (start.distanceToSqr(end) < 1e-12) return false;
        ShieldingTotemEntity chosen = null;
        double nearest = 2;
        for (ShieldingTotemEntity shield : p.level().getEntitiesOfClass(ShieldingTotemEntity.class,
                new AABB(start, end).inflate(17, 18, 17), s -> s.isActive())) {
            double t = shield.entry(start, end);
            if (t >= 0 && t < nearest) {
                nearest = t;
                chosen = shield;
            }
        }
        if (chosen == null) return false;
        Vec3 hit = start.lerp(end, nearest);
        // Before the tick only, a hittable entity in the swept box (grown by 1) between start and
        // the shield hit lets vanilla strike that entity instead.
        if (beforeTick && ProjectileUtil.getEntityHitResult(p.level(), p, start, hit,
                p.getBoundingBox().expandTowards(end.subtract(start)).inflate(1), Entity::canBeHitByProjectile) != null) {
            return false;
        }
        BlockHitResult block = p.level().clip(new ClipContext(start, hit,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // A block hit strictly closer than the shield point, with a 1e-5 tolerance on squared
        // distances, lets the block win.
        if (block.getType() != HitResult.Type.MISS
                && start.distanceToSqr(block.getLocation()) + 1e-5 < start.distanceToSqr(hit)) return false;
        Vec3 normal = chosen.surfaceNormal(hit);
        ShieldImpactRules.Impact evaluated = ShieldProjectiles.evaluate(p, chosen);
        if (p instanceof AbstractArrow arrow) {
            // Tridents and tier-0 piercing arrows bounce off and are not discarded, and they keep
            // the rules' evaluation.
            if (p instanceof ThrownTrident || (evaluated.kind() == ShieldImpactRules.Kind.PIERCING && evaluated.tier() == 0)) {
                ShieldProjectiles.bounce(arrow, normal, hit);
            } else {
                // Only the exact Arrow and SpectralArrow classes skip the native impact;
                // subclasses and other arrows resolve natively, and every such arrow is then
                // discarded.
                boolean vanilla = arrow.getClass() == net.minecraft.world.entity.projectile.Arrow.class
                        || arrow.getClass() == net.minecraft.world.entity.projectile.SpectralArrow.class;
                if (!vanilla) evaluated = resolveNative(p, chosen, hit, normal, evaluated);
                p.discard();
            }
        } else {
            // Non-arrow projectiles always resolve natively and are not discarded here.
            evaluated = resolveNative(p, chosen, hit, normal, evaluated);
        }
        chosen.impact(hit, evaluated);
        return true;
    }

    /**
     * The previous context is saved and restored in finally, so nested calls and exceptions leave
     * the outer impact's context in place.
     */
    private static ShieldImpactRules.Impact resolveNative(Projectile p, ShieldingTotemEntity shield, Vec3 hit,
            Vec3 normal, ShieldImpactRules.Impact evaluated) {
        ImpactContext previous = NATIVE_IMPACT.get();
        ImpactContext context = new ImpactContext(p, shield);
        NATIVE_IMPACT.set(context);
        try { ShieldProjectiles.nativeImpact(p, shield, hit, normal); }
        finally {
            if (previous == null) NATIVE_IMPACT.remove();
            else NATIVE_IMPACT.set(previous);
        }
        // If the impact exploded and the projectile is not a wind charge, snowball, large fireball
        // or wither skull and has no override, the shield takes an EXPLOSIVE impact valued 14 *
        // radius + 1, so radius 3 gives 43; otherwise the first evaluation stands.
        return context.explosionRadius > 0
                && !(p instanceof AbstractWindCharge) && !(p instanceof Snowball)
                && !(p instanceof LargeFireball) && !(p instanceof WitherSkull)
                && ShieldProjectiles.override(p) == null
                ? ShieldImpactRules.evaluate(ShieldImpactRules.Kind.EXPLOSIVE,
                        14 * context.explosionRadius + 1, ShieldProjectiles.thresholds())
                : evaluated;
    }

    private ShieldInterception() {}
}
