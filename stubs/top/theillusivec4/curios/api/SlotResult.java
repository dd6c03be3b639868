// Stand-in for the Curios API's SlotResult: the stack a slot's validators are asked about.
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

public record SlotResult(ItemStack stack) {}
