// Stand-in for Minecraft's Mob: a living entity without AI (the host's mobs stand and are pushed).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }
}
