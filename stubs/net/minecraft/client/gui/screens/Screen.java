// Stand-in for Minecraft's Screen: an open screen; the tooltip lines of an item.
package net.minecraft.client.gui.screens;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public abstract class Screen {
    public static List<Component> getTooltipFromItem(Minecraft mc, ItemStack stack) {
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, mc.options.advancedItemTooltips ? TooltipFlag.ADVANCED : TooltipFlag.NORMAL);
    }
}
