// Stand-in for Minecraft's VoxelShape: a list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(List.of()), BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) { this.boxes = boxes; }

    public boolean isEmpty() { return boxes.isEmpty(); }
    /**
     * This is the stored list itself; Minecraft's toAabbs builds a new one.
     */
    public List<AABB> toAabbs() { return boxes; }
}
