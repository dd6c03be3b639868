// Stand-in for Minecraft's ServerPlayer: the server's player; messages and its own sounds are printed.
package net.minecraft.server.level;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.HostLog;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level, String name) { super(level, name); }

    /** Where this player's client is: the host sets it when the client joins. */
    public net.minecraft.world.entity.player.Player client;

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    /**
     * Starting a cooldown copies it straight onto the client player, if one is set, where
     * Minecraft sends a packet.
     */
    @Override protected net.minecraft.world.item.ItemCooldowns createItemCooldowns() {
        return new net.minecraft.world.item.ItemCooldowns() {
            @Override protected void onCooldownStarted(net.minecraft.world.item.Item item, int ticks) {
                if (client != null) client.getCooldowns().addCooldown(item, ticks);
            }
        };
    }

    @Override public void displayClientMessage(Component message, boolean actionBar) {
        HostLog.line("message", (actionBar ? "(action bar) " : "") + getScoreboardName() + ": " + message.getString());
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        HostLog.line("sound", String.format(Locale.ROOT, "%s to %s only, vol %.2f pitch %.2f", sound.getLocation(), getScoreboardName(), volume, pitch));
    }
}
