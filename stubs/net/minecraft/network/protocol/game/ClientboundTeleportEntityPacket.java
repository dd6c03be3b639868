// Stand-in for Minecraft's ClientboundTeleportEntityPacket: an entity's exact position and rotation for clients to snap to (host stand-in, not the game's code).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record ClientboundTeleportEntityPacket(int id, double x, double y, double z, float yRot, float xRot, boolean onGround) implements Packet<Object> {
    public ClientboundTeleportEntityPacket(Entity entity) {
        this(entity.getId(), entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot(), entity.onGround());
    }
}
