// Stand-in for Minecraft's AbstractSoundInstance: the fields a sound instance keeps.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected float volume = 1, pitch = 1;
    protected double x, y, z;
    protected boolean looping;
    protected int delay;

    protected AbstractSoundInstance(ResourceLocation location) { this.location = location; }

    @Override public ResourceLocation getLocation() { return location; }
    @Override public boolean isLooping() { return looping; }
    @Override public double getX() { return x; }
    @Override public double getY() { return y; }
    @Override public double getZ() { return z; }
    /**
     * Returns the field alone; the game multiplies volume and pitch by the chosen sound's own
     * values.
     */
    @Override public float getVolume() { return volume; }
    @Override public float getPitch() { return pitch; }
}
