// Stand-in for NeoForge's ItemTooltipEvent: an item's tooltip lines, open to change.
package net.neoforged.neoforge.event.entity.player;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.bus.api.Event;

public class ItemTooltipEvent extends Event {
    private final ItemStack stack;
    private final List<Component> lines;

    /**
     * The player, flags and context are dropped here, while NeoForge's event keeps them and offers
     * getters for them.
     */
    public ItemTooltipEvent(ItemStack stack, Player player, List<Component> lines, TooltipFlag flags, Item.TooltipContext context) {
        this.stack = stack; this.lines = lines;
    }

    public ItemStack getItemStack() { return stack; }
    public List<Component> getToolTip() { return lines; }
}
