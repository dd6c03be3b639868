// Stand-in for Minecraft's ItemRenderer: applies the model's display transform, then draws its quads
// (one render type per sprite texture) or, for a "builtin/entity" model, the item's custom renderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.model.data.ModelData;

public class ItemRenderer {
    private final ModelManager models;

    public ItemRenderer(ModelManager models) { this.models = models; }

    /**
     * Level, entity and seed are ignored and no item overrides are resolved, unlike Minecraft,
     * which uses them to pick an override model.
     */
    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return models.getModel(ModelResourceLocation.inventory(BuiltInRegistries.ITEM.getKey(stack.getItem())));
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose, MultiBufferSource buffers, Level level, int seed) {
        render(stack, context, false, pose, buffers, light, overlay, getModel(stack, level, null, seed));
    }

    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose, MultiBufferSource buffers, int light, int overlay, BakedModel model) {
        if (stack.isEmpty()) return;
        pose.pushPose();
        model = model.applyTransform(context, pose, leftHand);
        pose.translate(-0.5F, -0.5F, -0.5F);
        if (model.isCustomRenderer()) {
            IClientItemExtensions.of(stack).getCustomRenderer().renderByItem(stack, context, pose, buffers, light, overlay);
        } else {
            RandomSource random = RandomSource.create();
            for (BakedModel pass : model.getRenderPasses(stack, true))
                for (Direction side : new Direction[]{null, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
                    random.setSeed(42L);
                    for (BakedQuad quad : pass.getQuads(null, side, random, ModelData.EMPTY, null)) {
                        // Each quad is drawn in plain white with no tint or enchantment glint,
                        // unlike Minecraft, which colours quads by tint index and adds foil.
                        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucentCull(quad.getSprite().atlasLocation()));
                        consumer.putBulkData(pose.last(), quad, 1, 1, 1, 1, light, overlay);
                    }
                }
        }
        pose.popPose();
    }
}
