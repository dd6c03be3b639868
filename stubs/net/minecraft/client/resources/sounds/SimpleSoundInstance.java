// Stand-in for Minecraft's SimpleSoundInstance: a sound with fixed settings.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch, RandomSource random, boolean looping,
                               int delay, Attenuation attenuation, double x, double y, double z, boolean relative) {
        super(location);
        // Source, random, delay, attenuation and relative are dropped here; the game keeps them.
        this.volume = volume; this.pitch = pitch; this.looping = looping; this.x = x; this.y = y; this.z = z;
    }
}
