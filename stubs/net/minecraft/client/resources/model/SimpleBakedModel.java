// Stand-in for Minecraft's SimpleBakedModel: unculled quads, quads per side, display transforms.
package net.minecraft.client.resources.model;

import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class SimpleBakedModel implements BakedModel {
    private final List<BakedQuad> unculled;
    private final Map<Direction, List<BakedQuad>> culled;
    private final ItemTransforms transforms;
    private final boolean custom;

    public SimpleBakedModel(List<BakedQuad> unculled, Map<Direction, List<BakedQuad>> culled, ItemTransforms transforms, boolean custom) {
        this.unculled = unculled; this.culled = culled; this.transforms = transforms; this.custom = custom;
    }

    @Override public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
        return side == null ? unculled : culled.getOrDefault(side, List.of());
    }

    /**
     * Returns the constructor's flag, which can be true; Minecraft's SimpleBakedModel always
     * returns false here.
     */
    @Override public boolean isCustomRenderer() { return custom; }
    @Override public ItemTransforms getTransforms() { return transforms; }
}
