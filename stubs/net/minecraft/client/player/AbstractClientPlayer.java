// Stand-in for Minecraft's AbstractClientPlayer: a player on the client side, with its skin.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    private static final PlayerSkin DEFAULT = new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"), PlayerSkin.Model.WIDE);

    protected AbstractClientPlayer(ClientLevel level, String name) { super(level, name); }

    public PlayerSkin getSkin() { return DEFAULT; }
}
