// Stand-in for Minecraft's ThrowableItemProjectile: a thrown projectile that would carry its item stack; the host throws without one (host stand-in, not the game's code).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends ThrowableProjectile {
    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) { super(type, level); }

    /** The stack it was thrown as; the host's launches give none. */
    public ItemStack getItem() { return ItemStack.EMPTY; }
}
