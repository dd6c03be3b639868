// Stand-in for Minecraft's TickRateManager: the host's tick is never frozen.
package net.minecraft.world;

public class TickRateManager {
    public boolean runsNormally() { return true; }
    public boolean isFrozen() { return false; }
}
