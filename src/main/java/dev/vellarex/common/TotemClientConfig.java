/*
 * Builds the client `ModConfigSpec` once in a static initializer and exposes each option handle as
 * a public static field. String options accept only fixed words, and numeric options are
 * range-checked. `push` and `pop` pairs place the soul meter keys under `souls` and the shake key
 * under `corruptedBeacon`. `SPEC` is built last, after every option has been defined.
 */
package dev.vellarex.common;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client-side preferences. */
public final class TotemClientConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue ARTIFACT_HUD;
    public static final ModConfigSpec.IntValue BEACON_SHAKE_INTENSITY;
    public static final ModConfigSpec.ConfigValue<String> TOOLTIP_SIZE;
    public static final ModConfigSpec.ConfigValue<String> TOOLTIP_STYLE;
    public static final ModConfigSpec.ConfigValue<String> SOUL_ANCHOR;
    public static final ModConfigSpec.IntValue SOUL_X, SOUL_Y;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        ARTIFACT_HUD = b.comment("Show equipped artifacts and their cooldowns near the hotbar.")
                .define("artifactHud", true);
        TOOLTIP_STYLE = b.comment("Tooltip style: dungeons, vanilla, or server_default (uses the server's choice).")
                .define("tooltipStyle", "server_default", value -> "server_default".equals(value) || "dungeons".equals(value) || "vanilla".equals(value));
        TOOLTIP_SIZE = b.comment("Tooltip text size: compact or normal.")
                .define("tooltipSize", "compact", value -> "compact".equals(value) || "normal".equals(value));
        b.push("souls");
        SOUL_ANCHOR = b.comment("Soul meter position: beside the hotbar, bottom, top, left or right.")
                .define("anchor", "hotbar", value -> value instanceof String s &&
                        List.of("hotbar", "bottom", "top", "left", "right").contains(s));
        SOUL_X = b.comment("Soul meter horizontal offset, in screen pixels; raise this to move it right.")
                .defineInRange("offsetX", 0, -10000, 10000);
        SOUL_Y = b.comment("Soul meter vertical offset, in screen pixels; raise this to move it down.")
                .defineInRange("offsetY", 0, -10000, 10000);
        // Every `push` must be matched by a `pop` before the next section, or later keys would
        // nest inside the wrong section.
        b.pop();
        b.push("corruptedBeacon");
        BEACON_SHAKE_INTENSITY = b.comment("Your beacon camera shake, in percent; lower this for gentler shaking.")
                .defineInRange("shakeIntensity", 100, 0, 200);
        b.pop();
        // Built only after all definitions, so the spec includes every option above.
        SPEC = b.build();
    }
    private TotemClientConfig() {}
}
