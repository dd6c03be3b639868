// Stand-in for Minecraft's SoundInstance: a sound to play, where and how loud.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    ResourceLocation getLocation();
    boolean isLooping();
    double getX();
    double getY();
    double getZ();
    float getVolume();
    float getPitch();

    static RandomSource createUnseededRandom() { return RandomSource.create(); }

    enum Attenuation { NONE }
}
