// Stand-in for Minecraft's MinecraftServer: the host's server settings the mod reads.
package net.minecraft.server;

public class MinecraftServer {
    private boolean pvp = true;

    public boolean isPvpAllowed() { return pvp; }
    public void setPvpAllowed(boolean pvp) { this.pvp = pvp; }
}
