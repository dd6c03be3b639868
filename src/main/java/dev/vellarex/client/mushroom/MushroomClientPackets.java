/*
 * Forwards a mushroom pulse to MushroomPulse.receive with the current client level, and drops the
 * pulse when no level is loaded.
 */
package dev.vellarex.client.mushroom;

import dev.vellarex.mushroom.MushroomPulse;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/** Client-only relay for mushroom pulses. */
public final class MushroomClientPackets {
    public static void receive(MushroomPulse pulse) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) MushroomPulse.receive(level, pulse);
    }

    private MushroomClientPackets() {}
}
