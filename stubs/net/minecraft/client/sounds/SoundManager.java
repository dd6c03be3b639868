// Stand-in for Minecraft's SoundManager: sounds are printed as they start and stop; tickable sounds
// are ticked each client tick until they stop themselves or are stopped.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.server.HostLog;

public class SoundManager {
    private final List<AbstractTickableSoundInstance> ticking = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (sound instanceof AbstractTickableSoundInstance t) {
            if (t.isStopped()) return;
            ticking.add(t);
        }
        HostLog.line("client sound", String.format(Locale.ROOT, "%s at %s vol %.2f pitch %.2f%s", sound.getLocation(),
                HostLog.pos(sound.getX(), sound.getY(), sound.getZ()), sound.getVolume(), sound.getPitch(), sound.isLooping() ? " (looping)" : ""));
    }

    public void stop(SoundInstance sound) {
        if (ticking.remove(sound)) HostLog.line("client sound", sound.getLocation() + " stopped");
    }

    public void tick() {
        for (AbstractTickableSoundInstance sound : List.copyOf(ticking)) {
            sound.tick();
            if (sound.isStopped()) stop(sound);
        }
    }
}
