// Stand-in for Minecraft's OwnableEntity: an entity that may belong to a player.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public interface OwnableEntity {
    UUID getOwnerUUID();

    Level level();

    default LivingEntity getOwner() {
        UUID owner = getOwnerUUID();
        return owner == null ? null : level().getPlayerByUUID(owner);
    }
}
