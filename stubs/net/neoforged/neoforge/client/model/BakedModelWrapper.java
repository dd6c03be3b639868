// Stand-in for NeoForge's BakedModelWrapper: a model that hands every call to the model it wraps.
package net.neoforged.neoforge.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Forwards only the methods below, while NeoForge's wrapper forwards every BakedModel method, such
 * as useAmbientOcclusion, getParticleIcon and getOverrides.
 */
public abstract class BakedModelWrapper<T extends BakedModel> implements BakedModel {
    protected final T originalModel;

    public BakedModelWrapper(T originalModel) { this.originalModel = originalModel; }

    @Override public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) { return originalModel.getQuads(state, side, random); }
    @Override public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType type) {
        return originalModel.getQuads(state, side, random, data, type);
    }
    @Override public boolean isCustomRenderer() { return originalModel.isCustomRenderer(); }
    @Override public ItemTransforms getTransforms() { return originalModel.getTransforms(); }
    @Override public BakedModel applyTransform(ItemDisplayContext context, PoseStack pose, boolean leftHand) { return originalModel.applyTransform(context, pose, leftHand); }
    @Override public List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) { return originalModel.getRenderPasses(stack, fabulous); }
}
