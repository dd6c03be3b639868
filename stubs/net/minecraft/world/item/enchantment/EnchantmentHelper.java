// Stand-in for Minecraft's EnchantmentHelper: the host has no enchantments, so damage passes through unchanged (host stand-in, not the game's code).
package net.minecraft.world.item.enchantment;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    /** The damage after the weapon's enchantments; host stacks carry none. */
    public static float modifyDamage(ServerLevel level, ItemStack weapon, Entity target, DamageSource source, float damage) { return damage; }

    private EnchantmentHelper() {}
}
