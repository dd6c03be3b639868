// Stand-in for Minecraft's Particle: the settings the mod gives a spawned particle (the host draws none).
package net.minecraft.client.particle;

public class Particle {
    public float r = 1, g = 1, b = 1, scale = 1;
    private int lifetime;

    public Particle(int lifetime) { this.lifetime = lifetime; }

    public void setColor(float r, float g, float b) { this.r = r; this.g = g; this.b = b; }
    public Particle scale(float factor) { scale *= factor; return this; }
    public void setLifetime(int lifetime) { this.lifetime = lifetime; }
    public int getLifetime() { return lifetime; }
}
