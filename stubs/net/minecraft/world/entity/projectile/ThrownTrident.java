// Stand-in for Minecraft's ThrownTrident: 8 damage once, then it bounces back slowly (host stand-in, not the game's code).
package net.minecraft.world.entity.projectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public class ThrownTrident extends AbstractArrow {
    public boolean dealtDamage;
    private ItemStack item = ItemStack.EMPTY;

    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) { super(type, level); }

    /** The trident item it was thrown as (empty for host-launched tridents). */
    @Override public ItemStack getWeaponItem() { return item; }

    @Override protected boolean canHitEntity(Entity target) { return !dealtDamage && super.canHitEntity(target); }

    @Override protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        DamageSource source = damageSources().trident(this, getOwner() == null ? this : getOwner());
        float damage = 8.0F;
        if (level() instanceof ServerLevel level) damage = EnchantmentHelper.modifyDamage(level, item, target, source, damage);
        dealtDamage = true;
        // When the hit lands, the game also runs the weapon's enchantment post-attack effects,
        // knockback and post-hurt effects, but this stub skips them.
        target.hurt(source, damage);
        setDeltaMovement(getDeltaMovement().multiply(-0.01, -0.1, -0.01));
        playSound(SoundEvents.TRIDENT_HIT, 1.0F, 1.0F);
    }
}
