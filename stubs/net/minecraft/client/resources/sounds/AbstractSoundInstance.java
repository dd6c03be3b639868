// Stand-in for Minecraft's AbstractSoundInstance: the fields a sound instance keeps.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float volume = 1, pitch = 1;
    protected double x, y, z;
    protected boolean looping, relative;
    protected int delay;
    protected Attenuation attenuation = Attenuation.LINEAR;

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.location = location; this.source = source; this.random = random;
    }

    @Override public ResourceLocation getLocation() { return location; }
    @Override public boolean isLooping() { return looping; }
    @Override public double getX() { return x; }
    @Override public double getY() { return y; }
    @Override public double getZ() { return z; }
    @Override public float getVolume() { return volume; }
    @Override public float getPitch() { return pitch; }
}
