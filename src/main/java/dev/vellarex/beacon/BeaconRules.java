package dev.vellarex.beacon;

public final class BeaconRules {
    /**
     * Cooldown is proportional to use and rounded up, with long math against overflow. For
     * example, 50 of 100 ticks with 400 full gives 200, and 1 tick gives 4.
     */
    public static int cooldownTicks(int usedTicks, int durationTicks, int fullCooldownTicks) {
        if (durationTicks <= 0 || fullCooldownTicks <= 0) return 0;
        long used = Math.clamp(usedTicks, 0, durationTicks);
        return (int) ((used * fullCooldownTicks + durationTicks - 1) / durationTicks);
    }

    /**
     * Firing covers the window from chargeTicks up to, but not including, durationTicks.
     */
    public static boolean firing(int age, int chargeTicks, int durationTicks) {
        return age >= chargeTicks && age < durationTicks;
    }

    public static boolean damageTick(int age, int chargeTicks, int durationTicks, int interval) {
        // Damage pulses start once charging ends (never before tick 1) and repeat every interval
        // ticks while the beam is firing.
        int firstPulse = Math.max(1, chargeTicks);
        return interval > 0
                && age >= firstPulse
                && firing(age, chargeTicks, durationTicks)
                && (age - firstPulse) % interval == 0;
    }

    private BeaconRules() {}
}
