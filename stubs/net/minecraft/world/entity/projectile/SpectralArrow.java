// Stand-in for Minecraft's SpectralArrow: a plain arrow (host stand-in, not the game's code).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SpectralArrow extends AbstractArrow {
    public SpectralArrow(EntityType<? extends SpectralArrow> type, Level level) { super(type, level); }
}
