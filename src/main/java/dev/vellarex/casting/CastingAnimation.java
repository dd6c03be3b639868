/*
 * Pure math that turns an age in ticks into animation values. `at` covers the assembly while the
 * totem is alive, and `ending` covers the time after its lifetime. Both are built from smoothstep
 * ramps over fixed tick windows.
 */
package dev.vellarex.casting;

/** Timing and easing curves for the casting totem animation. */
public final class CastingAnimation {
    public static final int EXPIRY_TICKS = 26;

    private CastingAnimation() {}

    public record Frame(float stroke, float rotation, float scale, float firstGlyphs,
                        float otherGlyphs, float secondRow, float flash, float opacity, float hop) {}

    public record Ending(float flash, float ringScale, float ringAlpha, float outlineAlpha,
                         float triangleAlpha, float sparks, float modelScale) {}

    public static Frame at(float age, int lifetime) {
        // Lifetimes under 100 ticks compress the timeline. For example, lifetime 50 gives tempo
        // 0.5, so t is twice the age and the assembly ramp (2 to 21) finishes by age 10.5.
        float tempo = Math.min(1F, lifetime / 100F);
        float t = Math.max(0F, age) / tempo;
        float assembly = smooth(2F, 21F, t);
        // Opacity is a hard step, not a fade: 1 while age is below lifetime, then 0 once the
        // ending takes over.
        float fade = age < lifetime ? 1F : 0F;
        float hop = (float) Math.sin(Math.min(1F, t / 14F) * Math.PI) * 0.13F;
        return new Frame(0.12F + 0.88F * assembly, -2.8F * (1F - assembly),
                0.8F + 0.2F * assembly, smooth(22F, 27F, t), smooth(37F, 42F, t),
                smooth(54F, 60F, t), (1F - smooth(0F, 7F, t)) * 0.9F, fade, hop);
    }

    public static Ending ending(float age, int lifetime) {
        float t = age - lifetime;
        // Before the lifetime ends, the ending effects are all off and the model keeps full scale
        // 1.
        if (t < 0F) return new Ending(0, 0, 0, 0, 0, 0, 1);
        return new Ending(
                1F - smooth(1F, 6F, t), 0.1F + 1.02F * smooth(0F, 7F, t),
                (1F - smooth(5F, 9F, t)) * smooth(0F, 0.8F, t),
                1F - smooth(7F, 12F, t), smooth(5F, 10F, t) * (1F - smooth(18F, 22F, t)),
                1F - smooth(16F, 26F, t), 1F - smooth(0F, 8F, t));
    }

    private static float smooth(float a, float b, float t) {
        // The result is clamped to 0..1, so ages outside the window hold the ramp at its start or
        // end value.
        float x = Math.clamp((t - a) / (b - a), 0F, 1F);
        // This is the smoothstep curve. For example, smooth(2, 21, 11.5) gives x = 0.5 and returns
        // 0.5.
        return x * x * (3F - 2F * x);
    }
}
