package dev.vellarex.casting;

/** Converts a total player tempo into ordinary extra item-cooldown ticks. */
public final class CastingClock {
    private double remainder;

    /** Extra ticks beyond the normal one tick already applied by vanilla. */
    public int advance(double totalMultiplier) {
        // Leaving the effect drops any banked fraction so it cannot carry into a later session.
        if (totalMultiplier <= 1D || !Double.isFinite(totalMultiplier)) {
            remainder = 0D;
            return 0;
        }
        // Capped at 10x, at most 9 extra ticks; 1.5x banks 0.5 each tick, giving one extra tick
        // every second tick.
        remainder += Math.min(10D, totalMultiplier) - 1D;
        // The epsilon lets sums such as 0.9999999 count as a whole tick.
        int bonus = (int) Math.floor(remainder + 1.0E-9D);
        remainder -= bonus;
        return bonus;
    }
}
