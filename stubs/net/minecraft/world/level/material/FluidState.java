// Stand-in for Minecraft's FluidState: the host's world has no fluids, so every state is empty.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState();

    public boolean isEmpty() { return true; }
}
