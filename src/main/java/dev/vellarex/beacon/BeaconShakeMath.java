/*
 * Builds camera shake angles from time and a seed: a two-octave smooth noise rumble on yaw, pitch
 * and roll, plus a short kick when firing starts that subtracts from pitch and adds to roll.
 * attenuation and scale provide per-viewer weight and overall strength, and Mixer combines several
 * shake sources.
 */
package dev.vellarex.beacon;

/**
 * Deterministic camera shake math for the Beacon charge/fire effect. It uses no client classes.
 */
public final class BeaconShakeMath {
    public record Angles(double yaw, double pitch, double roll) {}

    /**
     * The owner always gets full shake; others fade by smoothstep, so distance 5 in radius 10
     * gives 0.5, and the shake is zero from the radius outward.
     */
    public static double attenuation(double distance, double radius, boolean owner) {
        if (owner) return 1.0;
        if (radius <= 0.0) return 0.0;
        return 1.0 - smoothstep(distance / radius);
    }

    /**
     * Intensity is a percentage capped at 200: screen effects 1, intensity 150 and maximum 2 give
     * 3.
     */
    public static double scale(double screenEffects, double intensityPercent, double serverMaximum) {
        return Math.clamp(screenEffects, 0.0, 1.0)
                * Math.clamp(intensityPercent, 0.0, 200.0) / 100.0
                * Math.max(0.0, serverMaximum);
    }

    public static double smoothstep(double value) {
        double t = Math.clamp(value, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * Rises to 1 over the first half tick, then falls to 0 by tick 6; at 3.25 ticks it is 0.5.
     */
    public static double kick(double elapsedTicks) {
        if (elapsedTicks < 0.0 || elapsedTicks >= 6.0) return 0.0;
        return elapsedTicks < 0.5
                ? smoothstep(elapsedTicks / 0.5)
                : 1.0 - smoothstep((elapsedTicks - 0.5) / 5.5);
    }

    public static Angles sample(double ticks, double firingElapsedTicks, long seed) {
        double burst = kick(firingElapsedTicks);
        return new Angles(
                0.12 * rumble(ticks, seed),
                0.16 * rumble(ticks, seed + 103L) - 0.35 * burst,
                0.10 * rumble(ticks, seed + 211L) + 0.1 * burst);
    }

    private static double rumble(double ticks, long seed) {
        return 0.7 * noise(ticks * 0.35, seed) + 0.3 * noise(ticks * 0.65, seed + 47L);
    }

    /**
     * Value noise with a quintic fade between lattice values, so it stays within [-1, 1) and is
     * continuous across cell edges.
     */
    public static double noise(double coordinate, long seed) {
        long cell = (long) Math.floor(coordinate);
        double t = coordinate - cell;
        double blend = t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
        double lower = lattice(cell, seed);
        double upper = lattice(cell + 1L, seed);
        return lower + (upper - lower) * blend;
    }

    /**
     * Hashes the cell and seed through multiply and xor-shift steps, then maps the top 53 bits to
     * [-1, 1).
     */
    private static double lattice(long cell, long seed) {
        long mixed = cell * -7046029254386353131L + seed;
        mixed = (mixed ^ (mixed >>> 30)) * -4658895280553007687L;
        mixed = (mixed ^ (mixed >>> 27)) * -7723592293110705685L;
        mixed ^= mixed >>> 31;
        return ((mixed >>> 11) * 0x1.0p-53) * 2.0 - 1.0;
    }

    /** Weighted blend of shake angles, normalized by total weight and scaled by the strongest weight. */
    public static final class Mixer {
        private double yaw, pitch, roll, totalWeight, strongest;

        public void add(Angles value, double weight) {
            weight = Math.clamp(weight, 0.0, 1.0);
            yaw += value.yaw * weight;
            pitch += value.pitch * weight;
            roll += value.roll * weight;
            totalWeight += weight;
            strongest = Math.max(strongest, weight);
        }

        /**
         * With weights 1 and 0.5, the weighted sum is divided by 1.5 and then multiplied by 1, so
         * a weak extra source shifts the direction without making the shake larger.
         */
        public Angles result(double scale) {
            double multiplier = totalWeight > 0.0 ? scale * strongest / totalWeight : 0.0;
            return new Angles(yaw * multiplier, pitch * multiplier, roll * multiplier);
        }
    }

    private BeaconShakeMath() {}
}
