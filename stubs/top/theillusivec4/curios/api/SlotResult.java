// Stand-in for the Curios API's SlotResult: a slot and the stack in it.
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

public record SlotResult(SlotContext slotContext, ItemStack stack) {}
