// Stand-in for Minecraft's InventoryMenu: the host's client reads the inventory directly, so a broadcast does nothing.
package net.minecraft.world.inventory;

public class InventoryMenu {
    public void broadcastChanges() {}
}
