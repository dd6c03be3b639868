/*
 * Draws the regeneration totem entity as the default TOTEM item model, raised half a block and
 * turned to 180 minus its yaw. While the entity is active, it also bobs, uses a fixed packed light
 * in place of the world light, and queues a ground aura through ArtifactEffects.defer. The aura is
 * drawn later with the deferred pose and buffer source rather than inside this call. Culling
 * bounds grow to the entity's radius while active, so the wider aura still passes the frustum
 * test.
 */
package dev.vellarex.client.regeneration;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.vellarex.VellaRex;
import dev.vellarex.client.common.ArtifactEffects;
import dev.vellarex.client.common.GroundAura;
import dev.vellarex.regeneration.RegenerationTotemEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class RegenerationTotemRenderer extends EntityRenderer<RegenerationTotemEntity> {
	private final ItemRenderer items;
	/**
	 * One aura instance serves every totem this renderer draws; the entity and age are passed in
	 * on each call.
	 */
	private final GroundAura aura = new GroundAura();

	public RegenerationTotemRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.items = context.getItemRenderer();
		this.shadowRadius = 0.3F;
	}

	@Override
	public void render(RegenerationTotemEntity entity, float yaw, float partialTick, PoseStack pose,
					   MultiBufferSource buffers, int packedLight) {
		// Adding the partial tick to the tick count keeps the bob and the aura animating smoothly
		// between ticks.
		float age = entity.tickCount + partialTick;
		if (entity.isActive()) {
			// The lambda captures entity, age and partialTick so the deferred aura uses the same
			// frame values as the item drawn below.
			ArtifactEffects.defer(pose, (late, source) -> this.aura.render(entity, age, partialTick, late, source));
		}
		pose.pushPose();
		// Sine swings between -1 and 1, so bounce runs from 0 to 0.03 above the 0.5 base; an
		// inactive totem sits still at 0.5.
		double bounce = entity.isActive() ? 0.015 + Math.sin(age * 0.1) * 0.015 : 0;
		pose.translate(0, 0.5 + bounce, 0);
		pose.mulPose(Axis.YP.rotationDegrees(180 - yaw));

		ItemStack stack = VellaRex.TOTEM.get().getDefaultInstance();
		// The entity id is passed as the model seed, so model variation follows the entity.
		BakedModel model = this.items.getModel(stack, entity.level(), null, entity.getId());
		this.items.render(stack, ItemDisplayContext.NONE, false, pose, buffers,
				entity.isActive() ? 15728880 : packedLight, OverlayTexture.NO_OVERLAY, model);
		// The pose is popped before the base renderer runs, so it works in the untransformed pose.
		pose.popPose();
		super.render(entity, yaw, partialTick, pose, buffers, packedLight);
	}

	@Override
	public boolean shouldRender(RegenerationTotemEntity entity, Frustum frustum, double x, double y, double z) {
		// With radius r, the active box is widened by r on each horizontal side and by 2.5
		// vertically. Inactive totems widen by only 0.5 horizontally.
		return entity.shouldRender(x, y, z) && frustum.isVisible(entity.getBoundingBox().inflate(
				entity.isActive() ? entity.radius() : .5, 2.5, entity.isActive() ? entity.radius() : .5));
	}

	@Override
	public ResourceLocation getTextureLocation(RegenerationTotemEntity entity) {
		return TextureAtlas.LOCATION_BLOCKS;
	}
}
