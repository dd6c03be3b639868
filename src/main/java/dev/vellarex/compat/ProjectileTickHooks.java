package dev.vellarex.compat;

import dev.vellarex.shielding.ShieldInterception;

import net.minecraft.world.entity.Entity;

// Wraps entity ticking so shield interception can suppress a tick or act after it.
public final class ProjectileTickHooks {

    /**
     * When before returns true, both the normal tick and after are skipped; after only ever
     * follows a tick that ran.
     */
    public static void tick(Entity self) {
        if (ShieldInterception.before(self)) return; // intercepted: skip this tick
        self.tick();
        ShieldInterception.after(self);
    }

    /**
     * Same contract for ticking while riding.
     */
    public static void rideTick(Entity self) {
        if (ShieldInterception.before(self)) return;
        self.rideTick();
        ShieldInterception.after(self);
    }

    private ProjectileTickHooks() {}
}
