/*
 * Holds the pure numbers behind the orb effect: timing, orbs per packet, list capacity, flight
 * easing and throttling of the arrival sound.
 */
package dev.vellarex.client.souls;

public final class SoulVisualRules {
    public static final int ARRIVAL = 36, BURST = 6;
    public static int orbs(int souls, int setting) {
        if (souls <= 0) return 0;
        // ceil(√souls) capped at 5: 10 souls give 4 orbs at setting 0, 2 at setting 1 and 1 at
        // setting 2.
        int count = Math.min(5, (int) Math.ceil(Math.sqrt(souls)));
        return setting == 2 ? 1 : setting == 1 ? (count + 1) / 2 : count;
    }
    public static int capacity(int setting) { return setting == 2 ? 8 : setting == 1 ? 24 : 48; }
    public static double progress(double age) {
        // Example: age 24 gives t = 12/24 = 0.5, so the result is 0.25.
        double t = Math.max(0, Math.min(1, (age - 12) / (ARRIVAL - 12)));
        return t * t;
    }
    /** Plays the arrival cue at most once every 4 ticks; volume grows with the arriving souls up to a bound. */
    public static final class ArrivalSound {
        private long last = Long.MIN_VALUE;
        public float accept(long tick, int souls) {
            // A tick earlier than last, as after a clock reset, plays the cue at once.
            if (souls <= 0 || (last != Long.MIN_VALUE && tick >= last && tick - last < 4)) return 0;
            last = tick;
            // 1 soul gives about 0.558; 25 or more souls give 0.75.
            return 0.55F + 0.20F * Math.min(1F, souls / 25F);
        }
        public void clear() { last = Long.MIN_VALUE; }
    }
    private SoulVisualRules() { }
}
