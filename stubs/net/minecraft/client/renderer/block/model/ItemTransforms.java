// Stand-in for Minecraft's ItemTransforms: the item model's "display" rotation, translation and scale per context.
package net.minecraft.client.renderer.block.model;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public record ItemTransforms(Map<ItemDisplayContext, Transform> transforms) {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms(Map.of());

    /** Rotation in degrees (x, y, z), translation in pixels, scale. */
    public record Transform(Vector3f rotation, Vector3f translation, Vector3f scale) {
        public void apply(boolean leftHand, PoseStack pose) {
            float side = leftHand ? -1 : 1;
            pose.translate(side * translation.x / 16, translation.y / 16, translation.z / 16);
            pose.mulPose(new Quaternionf().rotationXYZ((float) Math.toRadians(rotation.x), (float) Math.toRadians(side * rotation.y),
                    (float) Math.toRadians(side * rotation.z)));
            pose.scale(scale.x, scale.y, scale.z);
        }
    }

    public void apply(ItemDisplayContext context, PoseStack pose, boolean leftHand) {
        Transform t = transforms.get(context);
        if (t != null) t.apply(leftHand, pose);
    }
}
