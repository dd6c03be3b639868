// Stand-in for Minecraft's ThrowableItemProjectile: a thrown projectile carrying its item stack (host stand-in, not the game's code).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends ThrowableProjectile {
    private ItemStack item = ItemStack.EMPTY;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) { super(type, level); }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack.copy(); }
}
