// Stand-in for Minecraft's Particle: a spawned particle's lifetime; colour and scale are taken but not kept (the host draws none).
package net.minecraft.client.particle;

public class Particle {
    private int lifetime;

    public Particle(int lifetime) { this.lifetime = lifetime; }

    public void setColor(float r, float g, float b) {}
    public Particle scale(float factor) { return this; }
    public void setLifetime(int lifetime) { this.lifetime = lifetime; }
    public int getLifetime() { return lifetime; }
}
