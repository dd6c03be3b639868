// Host stand-in helper (not a game class): creates a projectile by type and launches it at a target with the game's usual speed for its kind.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.windcharge.AbstractWindCharge;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class ProjectileLaunch {
    /**
     * Creates the projectile at from, sets the owner (may be null), shoots it at target without spread and adds it to the
     * level. Speeds: trident 2.5, arrows 3.0 (critical), fireballs and skulls power 0.1, rockets 1.6 (shot at angle), others 1.5.
     */
    public static Projectile launch(Level level, EntityType<?> type, Vec3 from, Vec3 target, Entity owner) {
        if (!(type.create(level) instanceof Projectile projectile)) throw new IllegalArgumentException(type + " is not a projectile");
        projectile.moveTo(from.x, from.y, from.z, 0, 0);
        projectile.setOwner(owner);
        float speed = 1.5F;
        if (projectile instanceof ThrownTrident) speed = 2.5F;
        else if (projectile instanceof AbstractArrow arrow) { speed = 3.0F; arrow.setCritArrow(true); }
        else if (projectile instanceof AbstractHurtingProjectile && !(projectile instanceof AbstractWindCharge)) speed = 0.1F;
        else if (projectile instanceof FireworkRocketEntity rocket) { speed = 1.6F; rocket.setShotAtAngle(true); }
        Vec3 d = target.subtract(from);
        projectile.shoot(d.x, d.y, d.z, speed, 0.0F);
        level.addFreshEntity(projectile);
        return projectile;
    }

    private ProjectileLaunch() {}
}
