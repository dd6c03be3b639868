// Stand-in for Minecraft's EntityAttachments: attachment points from the entity's height (the chest at half height).
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public record EntityAttachments(float height) {
    public Vec3 get(EntityAttachment attachment, int index, float yRot) {
        return switch (attachment) {
            case WARDEN_CHEST -> new Vec3(0, height / 2, 0);
            case NAME_TAG -> new Vec3(0, height + 0.5, 0);
        };
    }
}
