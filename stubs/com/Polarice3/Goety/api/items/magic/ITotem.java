// Stand-in for the optional mod Goety's ITotem: an item whose stacks hold Soul Energy.
package com.Polarice3.Goety.api.items.magic;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

public interface ITotem {
    DataComponentType<Integer> SOULS = new DataComponentType<>("goety:souls");

    static void decreaseSouls(ItemStack stack, int amount) {
        stack.set(SOULS, Math.max(0, stack.getOrDefault(SOULS, 0) - amount));
    }
}
