// Host stand-in: one server level with one player, and the client's mirror of it in the same process.
// Each tick runs the server level, copies every server entity into the client level (created from its
// type, position, synched data and health copied, as the game's network does), then runs the client level
// between the client tick events and ticks the client's sounds.
package net.minecraft.server;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

public final class Host {
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = new ServerLevel(server);
    public final ClientLevel clientLevel = new ClientLevel();
    public ServerPlayer player;
    public LocalPlayer clientPlayer;

    public Host() {
        join(new ServerPlayer(level, "Dev"));
    }

    private void join(ServerPlayer joined) {
        player = joined;
        player.moveTo(0.5, 0, 0.5, 0, 0);
        player.setOnGround(true);
        client();
        level.addFreshEntity(player);
        mirror();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Respawns a dead player as a new player entity, as the game does, firing clone and respawn. */
    public void respawn() {
        ServerPlayer old = player;
        ServerPlayer fresh = new ServerPlayer(level, old.getScoreboardName());
        fresh.setUUID(old.getUUID());
        fresh.setGameMode(old.gameMode());
        old.remove(Entity.RemovalReason.DISCARDED);
        clientLevel.removeEntity(clientPlayer.getId(), Entity.RemovalReason.DISCARDED);
        player = fresh;
        client();
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, true));
        fresh.moveTo(0.5, 0, 0.5, 0, 0);
        level.addFreshEntity(fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh));
        mirror();
    }

    public void tick() {
        level.tick();
        mirror();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        clientLevel.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        Minecraft.getInstance().getSoundManager().tick();
    }

    /**
     * Makes the client's player for the server player and hands it with this host's client level (and
     * the server player) to the client, which ticks once on joining, as the game's client does long
     * before any payload arrives.
     */
    private void client() {
        clientPlayer = new LocalPlayer(clientLevel, player.getScoreboardName());
        clientPlayer.setId(player.getId());
        clientPlayer.setUUID(player.getUUID());
        clientLevel.addEntity(clientPlayer);
        player.client = clientPlayer;
        Minecraft.getInstance().setLevel(clientLevel, clientPlayer);
        Minecraft.getInstance().getConnection().setServerPlayer(player);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    public void logout() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(clientPlayer));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
    }

    /** A trip to another dimension and back: the host has one level, so it fires the event the game fires on the change. */
    public void changeDimension() {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
    }

    /** Copies the server's entities, positions, synched data, health and the player's inventory to the client. */
    public void mirror() {
        clientLevel.setGameTime(level.getGameTime());
        for (Entity e : List.copyOf(clientLevel.getAllEntities()))
            if (level.getEntity(e.getId()) == null) clientLevel.removeEntity(e.getId(), Entity.RemovalReason.DISCARDED);
        for (Entity e : level.getAllEntities()) {
            Entity copy = clientLevel.getEntity(e.getId());
            if (copy == null) {
                copy = e.getType().create(clientLevel);
                copy.setId(e.getId());
                copy.setUUID(e.getUUID());
                copy.moveTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot());
                clientLevel.addEntity(copy);
            } else if (copy != clientPlayer) {
                copy.lerpTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot(), 3);
            } else {
                copy.moveTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot());
                copy.yRotO = e.getYRot();
                copy.xRotO = e.getXRot();
            }
            copy.setDeltaMovement(e.getDeltaMovement());
            copy.setOnGround(e.onGround());
            e.getEntityData().copyTo(copy.getEntityData());
            if (e instanceof LivingEntity living && copy instanceof LivingEntity c) { c.setHealth(living.getHealth()); c.hurtTime = living.hurtTime; }
        }
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack server = player.getInventory().getItem(slot), client = clientPlayer.getInventory().getItem(slot);
            if (server.getItem() != client.getItem() || server.getCount() != client.getCount())
                clientPlayer.getInventory().setItem(slot, server.copy());
        }
        clientPlayer.getInventory().selected = player.getInventory().selected;
        clientPlayer.setGameMode(player.gameMode());
        if (net.neoforged.fml.ModList.get().isLoaded("curios")) top.theillusivec4.curios.api.CuriosApi.sync(player, clientPlayer);
    }

}
