// Stand-in for Minecraft's Inventory: 36 slots, the selected hotbar slot and the off hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(List.of(ItemStack.EMPTY));
    public int selected;

    public void setChanged() {}

    public ItemStack getSelected() { return items.get(selected); }
    public int getContainerSize() { return items.size() + offhand.size(); }

    public ItemStack getItem(int slot) { return slot < items.size() ? items.get(slot) : offhand.get(slot - items.size()); }

    public void setItem(int slot, ItemStack stack) {
        if (slot < items.size()) items.set(slot, stack);
        else offhand.set(slot - items.size(), stack);
    }

    /** Puts the stack into the selected slot if empty, else the first empty slot. */
    public boolean add(ItemStack stack) {
        if (getSelected().isEmpty()) { items.set(selected, stack); return true; }
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) { items.set(i, stack); return true; }
        return false;
    }
}
