// Stand-in for Minecraft's DeltaTracker: how far the frame is between two game ticks.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame);

    /** The host's timer: the console sets the partial tick of the frame it renders. */
    final class Timer implements DeltaTracker {
        private float partial;

        public void set(float partial) { this.partial = partial; }
        @Override public float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame) { return partial; }
    }
}
