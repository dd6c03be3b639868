// Stand-in for Minecraft's Explosion: collects what it reaches, posts ExplosionEvent.Detonate, then damages, pushes and breaks by the game's rule (host stand-in, not the game's code).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.HostLog;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class Explosion {
    private static final SoundEvent WIND_BURST = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("entity.wind_charge.wind_burst"));
    private final Vec3 center;
    private final float radius;

    private Explosion(Vec3 center, float radius) {
        this.center = center;
        this.radius = radius;
    }

    public float radius() { return radius; }
    public Vec3 center() { return center; }

    public static Explosion explode(Level level, Entity source, double x, double y, double z, float radius) {
        return explode(level, source, x, y, z, radius, false);
    }

    /**
     * Entities within 2 × radius and solid blocks within radius are collected and posted in ExplosionEvent.Detonate. Each
     * remaining living entity gets impact = (1 − distance / (2 × radius)) × exposure and takes (impact² + impact) / 2 × 7 ×
     * 2 × radius + 1 damage, pushed away by impact; the remaining blocks are removed. A wind burst only pushes.
     */
    public static Explosion explode(Level level, Entity source, double x, double y, double z, float radius, boolean windBurst) {
        Explosion explosion = new Explosion(new Vec3(x, y, z), radius);
        Vec3 center = explosion.center;
        double reach = radius * 2.0;
        List<Entity> entities = new ArrayList<>(level.getEntities(source, new AABB(center, center).inflate(reach + 1),
                e -> e.distanceToSqr(center) <= reach * reach));
        List<BlockPos> blocks = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        BlockPos at = BlockPos.containing(x, y, z);
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = new BlockPos(at.getX() + dx, at.getY() + dy, at.getZ() + dz);
                    // Every solid block whose centre lies within radius is taken; the game instead
                    // casts rays that lose strength on each block's blast resistance, so blocks
                    // behind cover can survive there.
                    if (Vec3.atCenterOf(pos).distanceTo(center) <= radius && level.isSolid(pos)) blocks.add(pos);
                }
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, explosion, entities, blocks));
        HostLog.line("explosion", String.format(Locale.ROOT, "%s radius %.1f at %s%s: %d entities, %d blocks", windBurst ? "wind burst" : "explosion",
                radius, HostLog.pos(x, y, z), source == null ? "" : " by " + source, entities.size(), windBurst ? 0 : blocks.size()));
        Entity owner = source instanceof Projectile p ? p.getOwner() : source instanceof LivingEntity ? source : null;
        DamageSource damage = level.damageSources().explosion(source, owner);
        for (Entity entity : entities) {
            // Entities that are not living are skipped, so dropped items and other non-living
            // entities are neither hurt nor pushed here, unlike the game.
            if (!(entity instanceof LivingEntity living) || entity.isRemoved()) continue;
            double distance = Math.sqrt(entity.distanceToSqr(center)) / reach;
            Vec3 push = new Vec3(entity.getX() - x, entity.getEyeY() - y, entity.getZ() - z);
            if (distance > 1 || push.lengthSqr() == 0) continue;
            double impact = (1 - distance) * exposure(level, center, entity);
            if (!windBurst) living.hurt(damage, (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            entity.setDeltaMovement(entity.getDeltaMovement().add(push.normalize().scale(impact)));
        }
        if (!windBurst) for (BlockPos pos : blocks) level.setSolid(pos, false);
        level.playSound(null, x, y, z, windBurst ? WIND_BURST : SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 4.0F,
                (1.0F + (level.random.nextFloat() - level.random.nextFloat()) * 0.2F) * 0.7F);
        if (!windBurst && level instanceof ServerLevel server) server.sendParticles(ParticleTypes.EXPLOSION, x, y, z, 1, 0, 0, 0, 0);
        return explosion;
    }

    /** The share of rays from the centre to the entity's feet, middle and top that no block stops. */
    private static double exposure(Level level, Vec3 center, Entity entity) {
        // Three rays stand in for the game's grid of sample points spread across the entity's
        // bounding box.
        int clear = 0;
        for (int i = 0; i < 3; i++) {
            Vec3 to = new Vec3(entity.getX(), entity.getY(0.05 + 0.45 * i), entity.getZ());
            if (level.clip(new ClipContext(center, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).getType() == HitResult.Type.MISS) clear++;
        }
        return clear / 3.0;
    }
}
