// Stand-in for Minecraft's TickRateManager: the host's tick can be frozen from the console.
package net.minecraft.world;

public class TickRateManager {
    private boolean frozen;

    public boolean runsNormally() { return !frozen; }
    public boolean isFrozen() { return frozen; }
    public void setFrozen(boolean frozen) { this.frozen = frozen; }
}
