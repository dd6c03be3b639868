// Stand-in for Minecraft's ProjectileDeflection: what hitTargetOrDeflectSelf returns; the host's projectiles never deflect (host stand-in, not the game's code).
package net.minecraft.world.entity.projectile;

public interface ProjectileDeflection {
    ProjectileDeflection NONE = new ProjectileDeflection() {};
}
