// Stand-in for Minecraft's ServerChunkCache: only the entity packet broadcast, which the host records.
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.HostLog;
import net.minecraft.world.entity.Entity;

public class ServerChunkCache {
    public void broadcast(Entity entity, Packet<?> packet) {
        HostLog.line("packet", packet.getClass().getSimpleName() + " for " + entity);
    }
}
