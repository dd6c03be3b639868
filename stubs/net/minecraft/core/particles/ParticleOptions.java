// Stand-in for Minecraft's ParticleOptions; the host records particles instead of drawing them.
package net.minecraft.core.particles;

public interface ParticleOptions {
    String id();
}
