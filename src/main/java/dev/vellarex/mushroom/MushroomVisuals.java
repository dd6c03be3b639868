/*
 * Maps an age in ticks to 0–1 animation factors: top grows over the first 12 ticks, bottom between
 * ticks 19 and 30, alpha pulses during the encasing, and the print helpers fade by age and by how
 * many newer prints exist.
 */
package dev.vellarex.mushroom;

public final class MushroomVisuals {
	public static final int ENCASE_TICKS = 30;
	public static final int PRINT_TICKS = 60;
	public static final int PRINT_LIMIT = 6;

	public static float top(double age) {
		return (float) Math.max(0.0, Math.min(1.0, age / 12.0));
	}

	public static float bottom(double age) {
		return (float) Math.max(0.0, Math.min(1.0, (age - 19.0) / 11.0));
	}

	public static float alpha(double age) {
		if (age < 0.0 || age >= ENCASE_TICKS) {
			return 0.0F;
		}
		// A sine pulse of 0.48 ± 0.12, faded linearly over the last 6 ticks: at age 27 the fade
		// factor is (30 − 27) / 6 = 0.5.
		return (float) ((0.48 + 0.12 * Math.sin(age * 0.7))
				* Math.min(1.0, (ENCASE_TICKS - age) / 6.0));
	}

	public static float printAlpha(double age) {
		return (float) Math.max(0.0, Math.min(1.0, (PRINT_TICKS - age) / PRINT_TICKS));
	}

	public static float stepAlpha(int newerPrints) {
		// With PRINT_LIMIT 6, zero or one newer print gives full opacity, three newer gives 1/3,
		// and four or more give 0.
		return Math.max(0.0F, Math.min(1.0F, (PRINT_LIMIT - 2 - newerPrints) / 3.0F));
	}

	private MushroomVisuals() {
	}
}
