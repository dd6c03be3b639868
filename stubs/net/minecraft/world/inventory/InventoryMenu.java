// Stand-in for Minecraft's InventoryMenu: the host's client reads the inventory directly, so a broadcast only counts.
package net.minecraft.world.inventory;

public class InventoryMenu {
    private int broadcasts;

    public void broadcastChanges() { broadcasts++; }
    public int broadcasts() { return broadcasts; }
}
