// Stand-in for Minecraft's DustParticleOptions: coloured dust of a size.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public record DustParticleOptions(Vector3f color, float scale) implements ParticleOptions {
    @Override public String id() { return "minecraft:dust"; }
}
