/*
 * Client entry points that the network handlers call once a soul or pulse message arrives. Each
 * method reads the current player or level from the Minecraft singleton and discards the message
 * when that is null, as happens before a world is joined.
 */
package dev.vellarex.client.souls;

import dev.vellarex.harvester.HarvesterPulse;
import dev.vellarex.horn.WindHornPulse;
import dev.vellarex.lightning.LightningPulse;
import dev.vellarex.souls.SoulSync;
import dev.vellarex.souls.SoulWisp;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

/** Client-side relay for souls and pulse packets. */
public final class SoulClientPackets {
    public static void sync(SoulSync packet) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) packet.apply(player);
    }

    public static void wisp(SoulWisp packet) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) packet.apply(level);
    }

    /**
     * Horn, harvester and lightning pulses are not applied directly. Each becomes a Visual, built
     * from the packet and its start time, and is added to the collection that visuals(level)
     * returns for this level.
     */
    public static void horn(WindHornPulse packet) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) WindHornPulse.visuals(level).add(new WindHornPulse.Visual(packet, packet.startTime()));
    }

    public static void harvester(HarvesterPulse packet) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) HarvesterPulse.visuals(level).add(new HarvesterPulse.Visual(packet, packet.startTime()));
    }

    public static void lightning(LightningPulse packet) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) LightningPulse.visuals(level).add(new LightningPulse.Visual(packet, packet.startTime()));
    }

    private SoulClientPackets() {}
}
