/*
 * Replaces three totem item models after baking with wrappers whose quads carry corrected texture
 * coordinates. baked looks up each model by its inventory location and wraps only plain
 * SimpleBakedModel instances. UvModel converts every quad once at construction through
 * undoForgeInset and then serves those copies from getQuads. undoForgeInset recomputes each
 * vertex's U and V from the blended values of that vertex and the vertex two positions ahead, and
 * keeps the original quad whenever a result is unusable.
 */
package dev.vellarex.client.common;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.vellarex.VellaRex;

import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Forge blends each item-model quad's UVs slightly toward the opposite vertex.
 * Reconstruct the exact authored UV of these totem models by reversing that affine blend.
 */
@SuppressWarnings("deprecation")
@EventBusSubscriber(modid = "dungeons_totems", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TotemItemUvParity {
    @SubscribeEvent
    public static void baked(ModelEvent.ModifyBakingResult event) {
        for (String name : List.of("totem_of_regeneration", "totem_of_shielding", "totem_of_casting")) {
            ModelResourceLocation id = new ModelResourceLocation(VellaRex.id(name), "inventory");
            BakedModel model = event.getModels().get(id);
            // The exact class check skips absent models, and subclasses or already-wrapped models
            // keep their own behaviour.
            if (model == null || model.getClass() != SimpleBakedModel.class) continue;
            event.getModels().put(id, new UvModel((SimpleBakedModel) model));
        }
    }

    private static final class UvModel extends BakedModelWrapper<SimpleBakedModel> {
        private final List<BakedQuad> unculled;
        private final Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);

        UvModel(SimpleBakedModel original) {
            super(original);
            // The identity map is shared across all faces, so a quad object listed under several
            // directions is converted once and reused.
            Map<BakedQuad, BakedQuad> copies = new IdentityHashMap<>();
            RandomSource random = RandomSource.create(42L);
            unculled = copy(original.getQuads(null, null, random), copies);
            for (Direction side : Direction.values()) {
                // Reseeding gives each getQuads call the same random start that the unculled list
                // saw.
                random.setSeed(42L);
                culled.put(side, copy(original.getQuads(null, side, random), copies));
            }
        }

        private static List<BakedQuad> copy(List<BakedQuad> quads, Map<BakedQuad, BakedQuad> copies) {
            return quads.stream().map(quad -> copies.computeIfAbsent(quad, TotemItemUvParity::undoForgeInset)).toList();
        }

        /**
         * State and random are ignored because the lists are fixed at construction, and every
         * direction has an entry.
         */
        @Override public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
            return side == null ? unculled : culled.get(side);
        }

        @Override public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random,
                ModelData data, RenderType type) { return getQuads(state, side, random); }

        /**
         * Applies the wrapped model's display transform to the pose but returns this wrapper, so
         * rendering continues with the corrected quads.
         */
        @Override public BakedModel applyTransform(ItemDisplayContext context, PoseStack pose, boolean leftHand) {
            originalModel.applyTransform(context, pose, leftHand);
            return this;
        }

        @Override public List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) { return List.of(this); }
    }

    private static BakedQuad undoForgeInset(BakedQuad quad) {
        int[] source = quad.getVertices();
        // Only the layout of four vertices of eight ints each is handled; other sizes pass through
        // unchanged.
        if (source.length != 32) return quad;
        int[] vertices = source.clone();
        TextureAtlasSprite sprite = quad.getSprite();

        for (int vertex = 0; vertex < 4; vertex++) {
            // Components 4 and 5 of each vertex hold U and V, which is why they are checked
            // against the sprite's U and V bounds.
            for (int component = 4; component <= 5; component++) {
                // Vertices pair as 0 with 2 and 1 with 3. If a'=0.999a+0.001b and
                // b'=0.999b+0.001a, then 0.999a'-0.001b'=0.998a. For example, authored a=0.5 and
                // b=0.25 blend to 0.49975 and 0.25025, and (0.49925025-0.00025025)/0.998 gives 0.5
                // back.
                float a = Float.intBitsToFloat(source[vertex * 8 + component]);
                float b = Float.intBitsToFloat(source[((vertex + 2) % 4) * 8 + component]);
                // Forge mixes in 0.001 of the opposite vertex; invert its affine contribution.
                float restored = (float) ((0.999d * a - 0.001d * b) / 0.998d);
                float min = component == 4 ? sprite.getU0() : sprite.getV0();
                float max = component == 4 ? sprite.getU1() : sprite.getV1();
                // A non-finite or out-of-sprite value returns the untouched original, because
                // edits so far went only to the clone.
                if (!Float.isFinite(restored) || restored < min || restored > max) return quad;
                vertices[vertex * 8 + component] = Float.floatToRawIntBits(restored);
            }
        }
        return new BakedQuad(vertices, quad.getTintIndex(), quad.getDirection(), sprite,
                quad.isShade(), quad.hasAmbientOcclusion());
    }

    private TotemItemUvParity() {}
}
