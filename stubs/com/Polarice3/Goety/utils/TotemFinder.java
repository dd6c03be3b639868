// Stand-in for the optional mod Goety's TotemFinder: the soul-holding totem a player carries, if any.
package com.Polarice3.Goety.utils;

import com.Polarice3.Goety.api.items.magic.ITotem;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class TotemFinder {
    public static ItemStack FindTotem(Player player) {
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++)
            if (inventory.getItem(slot).getItem() instanceof ITotem) return inventory.getItem(slot);
        return ItemStack.EMPTY;
    }

    private TotemFinder() {}
}
