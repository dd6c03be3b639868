// Stand-in for Minecraft's ParticleStatus: the particles option (0 all, 1 decreased, 2 minimal).
package net.minecraft.client;

public enum ParticleStatus {
    ALL, DECREASED, MINIMAL;

    public int getId() { return ordinal(); }
}
