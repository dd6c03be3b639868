/*
 * Pure arithmetic for soul gains, spending permission and death loss, with no game state.
 */
package dev.vellarex.souls;

public final class SoulRules {
    public record Gain(int souls, double remainder) {}

    /**
     * Multiplies maximum health by the rate and adds the carried fraction; the whole part becomes
     * souls and the rest carries over. Example: 20 × 0.25 + 0.5 = 5.5, giving 5 souls and 0.5
     * carried.
     */
    public static Gain gain(double maximumHealth, double rate, double remainder) {
        if (!Double.isFinite(maximumHealth) || maximumHealth <= 0.0
                || !Double.isFinite(rate) || rate <= 0.0) {
            return new Gain(0, 0.0);
        }

        // A NaN or out-of-range stored remainder is clamped below 1, so it can never add a whole
        // soul on its own.
        double carried = Double.isFinite(remainder) ? Math.max(0.0, Math.min(remainder, 0.999999999)) : 0.0;
        double total = maximumHealth * rate + carried;
        // Caps the total before the int cast.
        if (total >= Integer.MAX_VALUE) {
            return new Gain(Integer.MAX_VALUE, 0.0);
        }

        int whole = (int) total;
        return new Gain(whole, total - whole);
    }

    public static boolean canSpend(int balance, int cost, boolean enabled, boolean creative) {
        return !enabled || creative || balance >= Math.max(0, cost);
    }

    public static int balanceAfterDeath(int balance, boolean death, boolean keepOnDeath) {
        return death && !keepOnDeath ? 0 : Math.max(0, balance);
    }

    private SoulRules() {}
}
