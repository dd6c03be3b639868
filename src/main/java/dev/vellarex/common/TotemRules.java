package dev.vellarex.common;

/** Pure gameplay rules used by the totem effects. */
public final class TotemRules {
    private TotemRules() {}

    /**
     * The area is a cylinder: up to 2 blocks above or below, and within the radius horizontally,
     * edges included. For example, dx 3 and dz 4 give 25, which is within radius 5.
     */
    public static boolean inRange(double dx, double dy, double dz, double radius) {
        return Math.abs(dy) <= 2.0D && dx * dx + dz * dz <= radius * radius;
    }

    /**
     * True on tick 0 and then every 20 ticks.
     */
    public static boolean shouldPulse(int activeTicks) {
        return activeTicks % 20 == 0;
    }

    /**
     * Expires on the tick that reaches the duration.
     */
    public static boolean expired(int activeTicks, int durationTicks) {
        return activeTicks >= durationTicks;
    }

    // At least 40 ticks, padded by a game-time-based amount within the level's interval.
    public static int effectDuration(int level, long gameTime) {
        // Level 1 gives 50, level 2 gives 25, level 3 gives 12. Levels of 6 and above, and levels
        // of 0 and below, fall to 1.
        int interval = Math.max(1, 50 >> (level - 1));
        // Level 2 at gameTime 100: floorMod(-140, 25) = 10, so the duration is 50 and the effect
        // ends at tick 150, a multiple of 25.
        return 40 + Math.floorMod(-gameTime - 40L, interval);
    }
}
