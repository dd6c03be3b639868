/*
 * Builds the ordered stat rows for each kind of totem tooltip from config values and the effective
 * soul settings, with one list builder per totem kind. Every row goes through stat, which pairs an
 * icon key and translated label with a display component and a plain string for the same value.
 * Numbers are shown to at most two decimal places through decimal, and soul costs are built by
 * soulCost. Config values are read live once the spec is loaded and from defaults before then.
 */
package dev.vellarex.client.common;

import dev.vellarex.common.TotemConfig;
import dev.vellarex.shielding.ShieldImpactRules;
import dev.vellarex.souls.SoulSettings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

/// Shared stat presentation and value formatting for every totem tooltip.
public final class TotemTooltipData {

    /**
     * value is the component shown in the tooltip, and amount is the same figure as plain text.
     */
    public record Stat(String icon, Component label, Component value, String amount) {}

    /**
     * Returns a mutable list in this order: cooldown, duration, radius, then height, soul cost and
     * arrow capacity for the shield, or soul cost and healing level otherwise.
     */
    public static List<Stat> stats(boolean shield) {
        List<Stat> stats = new ArrayList<>();
        int cooldown = value(shield ? TotemConfig.SHIELD_COOLDOWN : TotemConfig.COOLDOWN);
        int duration = value(shield ? TotemConfig.SHIELD_DURATION : TotemConfig.DURATION);
        double radius = value(shield ? TotemConfig.SHIELD_RADIUS : TotemConfig.RADIUS);
        stats.add(stat("clock", "cooldown", seconds(cooldown), Integer.toString(cooldown)));
        stats.add(stat("hourglass", "duration", seconds(duration), Integer.toString(duration)));
        stats.add(stat("radius", "radius", blocks(radius), decimal(radius)));

        if (shield) {
            double height = value(TotemConfig.SHIELD_HEIGHT);
            int durability = value(TotemConfig.SHIELD_DURABILITY);
            stats.add(stat("height", "height", blocks(height), decimal(height)));
            // Without an arrow override, capacity assumes a piercing hit of 6.
            double referenceAmount = 6;
            var referenceKind = ShieldImpactRules.Kind.PIERCING;
            for (String override : value(TotemConfig.SHIELD_PROJECTILE_OVERRIDES)) {
                // Each override string is parsed on its own, so when several contain an arrow
                // entry, the last one wins.
                var rule = ShieldImpactRules.parseOverrides(java.util.List.of(override)).get("minecraft:arrow");
                if (rule != null) {
                    referenceAmount = rule.damage();
                    referenceKind = rule.kind();
                }
            }
            // Piercing arrows below tier one are counted as dealing no damage to the shield.
            if (referenceKind == ShieldImpactRules.Kind.PIERCING
                    && referenceAmount < value(TotemConfig.SHIELD_TIER_ONE)) {
                referenceAmount = 0;
            }
            // Example: durability 40 at 6 per arrow gives ceil(6.67) = 7, shown as "~7"; a zero
            // amount shows "∞", and at least 1 is shown.
            String arrows = referenceAmount > 0 ? "~" + Math.max(1, (int) Math.ceil(durability / referenceAmount)) : "∞";
            stats.add(stat("shield", "capacity_arrows",
                    Component.translatable("tooltip.dungeons_totems.arrow_capacity", arrows, durability), arrows));
        } else {
            String level = roman(value(TotemConfig.EFFECT_LEVEL));
            stats.add(stat("heart", "healing",
                    Component.translatable("tooltip.dungeons_totems.regeneration_level", level), level));
        }
        // Inserting at size − 1 places the soul cost just before the final row (capacity or
        // healing).
        stats.add(stats.size() - 1, soulCost(shield
                ? SoulSettings.effective().shielding()
                : SoulSettings.effective().regeneration(), false));
        return stats;
    }

    public static List<Stat> castingStats() {
        // The shown cooldown is the config value times 1.5, kept as a decimal: 5 becomes "7.5".
        double cooldown = value(TotemConfig.CASTING_COOLDOWN) * 1.5;
        int duration = value(TotemConfig.CASTING_DURATION);
        double radius = value(TotemConfig.CASTING_RADIUS);
        double speed = value(TotemConfig.CASTING_SPEED);
        // List.of returns an unmodifiable list, unlike stats, which returns a mutable one.
        return java.util.List.of(
                stat("clock", "cooldown", Component.translatable("tooltip.dungeons_totems.seconds", decimal(cooldown)), decimal(cooldown)),
                stat("hourglass", "duration", seconds(duration), Integer.toString(duration)),
                stat("radius", "radius", blocks(radius), decimal(radius)),
                soulCost(SoulSettings.effective().casting(), false),
                stat("clock", "speed", Component.literal(decimal(speed) + "x"), decimal(speed) + "x")
        );
    }

    private static <T> T value(ModConfigSpec.ConfigValue<T> value) {
        // Falls back to the declared default while the spec is not loaded.
        return TotemConfig.SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    public static List<Stat> beaconStats() {
        int cooldown = value(TotemConfig.BEACON_COOLDOWN);
        int duration = value(TotemConfig.BEACON_DURATION);
        int interval = value(TotemConfig.BEACON_INTERVAL);
        // Charge is in ticks and capped at duration × 20: with duration 10 and charge 300, it
        // becomes 200, shown as "10".
        int charge = Math.min(value(TotemConfig.BEACON_CHARGE), duration * 20);
        double range = value(TotemConfig.BEACON_RANGE);
        double damage = value(TotemConfig.BEACON_DAMAGE);
        // A movement factor of 0.6 gives a 40% slow; decimal rounds it to "40".
        double slow = (1 - value(TotemConfig.BEACON_MOVEMENT)) * 100;
        String movement = decimal(slow) + "%";
        return java.util.List.of(
                stat("clock", "cooldown", seconds(cooldown), Integer.toString(cooldown)),
                stat("hourglass", "max_duration", seconds(duration), Integer.toString(duration)),
                stat("radius", "range", blocks(range), decimal(range)),
                stat("clock", "interval", Component.literal(decimal(interval / 20.0)), decimal(interval / 20.0)),
                stat("clock", "charge", Component.literal(decimal(charge / 20.0)), decimal(charge / 20.0)),
                stat("height", "slow", Component.literal(movement), movement),
                soulCost(SoulSettings.effective().beacon(), true),
                stat("damage", "damage", Component.literal(decimal(damage)), decimal(damage))
        );
    }

    public static List<Stat> hornStats() {
        int cooldown = value(TotemConfig.WIND_HORN_COOLDOWN);
        int slowDuration = value(TotemConfig.WIND_HORN_SLOW_DURATION);
        double radius = value(TotemConfig.WIND_HORN_RADIUS);
        double pushback = value(TotemConfig.WIND_HORN_PUSHBACK);
        // Each strength step counts 15%: strength 2 shows "30%".
        String slow = Integer.toString(value(TotemConfig.WIND_HORN_SLOW_STRENGTH) * 15) + "%";
        return java.util.List.of(
                stat("clock", "cooldown", seconds(cooldown), Integer.toString(cooldown)),
                stat("hourglass", "slow_duration", seconds(slowDuration), Integer.toString(slowDuration)),
                stat("radius", "radius", blocks(radius), decimal(radius)),
                stat("height", "slowed", Component.literal(slow), slow),
                soulCost(SoulSettings.effective().horn(), false),
                stat("height", "pushback", blocks(pushback), decimal(pushback))
        );
    }

    public static List<Stat> lightningStats() {
        int cooldown = value(TotemConfig.LIGHTNING_ROD_COOLDOWN);
        double radius = value(TotemConfig.LIGHTNING_ROD_RANGE);
        double damage = value(TotemConfig.LIGHTNING_ROD_DAMAGE);
        return java.util.List.of(
                stat("clock", "cooldown", seconds(cooldown), Integer.toString(cooldown)),
                stat("radius", "range", blocks(radius), decimal(radius)),
                soulCost(SoulSettings.effective().lightning(), false),
                stat("damage", "strike_damage", Component.literal(decimal(damage)), decimal(damage))
        );
    }

    public static List<Stat> harvesterStats() {
        int cooldown = value(TotemConfig.HARVESTER_COOLDOWN);
        double radius = value(TotemConfig.HARVESTER_RADIUS);
        double damage = value(TotemConfig.HARVESTER_DAMAGE);
        return java.util.List.of(
                stat("clock", "cooldown", seconds(cooldown), Integer.toString(cooldown)),
                stat("radius", "radius", blocks(radius), decimal(radius)),
                soulCost(SoulSettings.effective().harvester(), false),
                stat("damage", "damage", Component.literal(decimal(damage)), decimal(damage))
        );
    }

    public static List<Stat> mushroomStats() {
        int cooldown = value(TotemConfig.DEATH_CAP_COOLDOWN);
        int duration = value(TotemConfig.DEATH_CAP_DURATION);
        // Both speed values get a leading "+": 12.5 shows as "+12.5%".
        String attackSpeed = "+" + decimal(value(TotemConfig.DEATH_CAP_ATTACK_SPEED)) + "%";
        String movementSpeed = "+" + decimal(value(TotemConfig.DEATH_CAP_MOVEMENT_SPEED)) + "%";
        return java.util.List.of(
                stat("clock", "cooldown", seconds(cooldown), Integer.toString(cooldown)),
                stat("hourglass", "duration", seconds(duration), Integer.toString(duration)),
                stat("height", "movement_speed", Component.literal(movementSpeed), movementSpeed),
                soulCost(SoulSettings.effective().mushroom(), false),
                stat("damage", "attack_speed", Component.literal(attackSpeed), attackSpeed)
        );
    }

    /// Shows the soul cost, or "free" when souls are disabled or the converted cost is zero.
    private static Stat soulCost(int configured, boolean continuous) {
        var settings = SoulSettings.effective();
        // Disabled souls force the cost to 0, which selects the translated "free" text below.
        int cost = settings.enabled() ? settings.converted(configured) : 0;
        // Continuous Goety costs show the configured amount times the exchange rate.
        String value = continuous && settings.goety() && cost > 0
                ? java.math.BigDecimal.valueOf(configured).multiply(java.math.BigDecimal.valueOf(settings.exchangeRate()))
                .stripTrailingZeros().toPlainString()
                : Integer.toString(cost);
        // The label key is one of four, chosen by the Goety setting and by whether the cost is
        // continuous.
        return stat("soul",
                settings.goety() ? continuous ? "soul_energy_per_second" : "soul_energy"
                        : continuous ? "souls_per_second" : "souls",
                cost == 0 ? Component.translatable("tooltip.dungeons_totems.free") : Component.literal(value),
                cost == 0 ? Component.translatable("tooltip.dungeons_totems.free").getString() : value);
    }

    private static Stat stat(String icon, String label, Component value, String plain) {
        // Every label key shares the "tooltip.dungeons_totems.stat." prefix.
        return new Stat(icon, Component.translatable("tooltip.dungeons_totems.stat." + label), value, plain);
    }

    private static Component seconds(int seconds) {
        return Component.translatable("tooltip.dungeons_totems.seconds", seconds);
    }

    private static String decimal(double value) {
        // Rounds HALF_UP to two places and strips zeros: 3.456 gives "3.46", 2.50 gives "2.5", and
        // 100.0 gives "100", because toPlainString avoids "1E+2".
        return java.math.BigDecimal.valueOf(value).setScale(2, java.math.RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    private static Component blocks(double blocks) {
        return Component.translatable("tooltip.dungeons_totems.blocks", decimal(blocks));
    }

    private static String roman(int value) {
        // Only 1 to 5 become numerals; other levels stay digits, so 6 shows "6" and 0 shows "0".
        return switch (value) { case 1 -> "I"; case 2 -> "II"; case 3 -> "III"; case 4 -> "IV"; case 5 -> "V"; default -> Integer.toString(value); };
    }

    private TotemTooltipData() {}
}
