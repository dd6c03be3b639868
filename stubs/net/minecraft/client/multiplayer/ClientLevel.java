// Stand-in for Minecraft's ClientLevel: the client's copy of the level, filled by the host's mirror.
package net.minecraft.client.multiplayer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() { super(true); }

    @Override public MinecraftServer getServer() { return null; }

    /** Adds an entity as the network does: no join event is fired here. */
    public void addEntity(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity entity = entities.get(id);
        if (entity != null) entity.remove(reason);
    }

    /** The entities the renderer walks each frame. */
    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }
}
