/*
 * Geometry of the horn wave, whose edge grows linearly from zero to the full radius over 24 ticks.
 */
package dev.vellarex.horn;

public final class WindHornWaveRules {
    public static final int EXPANSION_TICKS = 24;
    public static final int FADE_TICKS = 8;

    /**
     * Progress is clamped to 0–1, so with radius 10, age 12 gives an edge of 5, and any age past
     * 24 stays at 10.
     */
    public static double edge(double ageTicks, double radius) {
        double progress = Math.max(0.0, Math.min(1.0, ageTicks / EXPANSION_TICKS));
        return radius * progress;
    }

    /**
     * A point is reached when it lies inside the full circle and within the square edge. For
     * example, radius 10 and age 12 give (4,4) as reached, but (6,0) as not reached.
     */
    public static boolean reached(double deltaX, double deltaZ, double ageTicks, double radius) {
        return deltaX * deltaX + deltaZ * deltaZ <= radius * radius
                && Math.max(Math.abs(deltaX), Math.abs(deltaZ)) <= edge(ageTicks, radius);
    }

    private WindHornWaveRules() {}
}
