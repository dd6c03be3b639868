// Stand-in for Minecraft's BlockState: the host's blocks are either solid full cubes or air.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    public static final BlockState AIR = new BlockState(false), SOLID = new BlockState(true);
    private final boolean solid;

    private BlockState(boolean solid) { this.solid = solid; }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) { return solid ? VoxelShape.BLOCK : VoxelShape.EMPTY; }
    public boolean isSolidRender(Level level, BlockPos pos) { return solid; }
    @Override public String toString() { return solid ? "solid" : "air"; }
}
