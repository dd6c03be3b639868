// Stand-in for Minecraft's ParticleStatus: the particles option (the host's is always all, id 0).
package net.minecraft.client;

public enum ParticleStatus {
    ALL;

    public int getId() { return ordinal(); }
}
