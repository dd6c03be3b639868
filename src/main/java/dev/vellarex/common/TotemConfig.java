/*
 * Defines the mod's settings as a NeoForge ModConfigSpec. A static initializer walks one
 * ModConfigSpec.Builder through nested sections: lightning rod, harvester, the top-level soul and
 * tooltip keys, each totem, the corrupted beacon, the wind horn and the death cap mushroom. Each
 * define call returns a typed handle, which is stored in a public static final field that other
 * code reads for the current value. Every numeric entry has a default and an inclusive range. The
 * two string settings and the override list have validators. SPEC is built only after every
 * section has been popped, so it covers all the keys above it.
 */
package dev.vellarex.common;

import dev.vellarex.shielding.ShieldImpactRules;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static handles and the SPEC; the private constructor at the end keeps it from being
 * instantiated.
 */
public final class TotemConfig {

    /**
     * The order of these field declarations has no effect on the config layout. The order of
     * builder calls in the static block decides which section each key lands in and where it
     * appears.
     */
    public static final ModConfigSpec.IntValue DEATH_CAP_DURATION;
    public static final ModConfigSpec.IntValue DEATH_CAP_COOLDOWN;
    public static final ModConfigSpec.IntValue DEATH_CAP_SOUL_COST;
    public static final ModConfigSpec.DoubleValue DEATH_CAP_ATTACK_SPEED;
    public static final ModConfigSpec.DoubleValue DEATH_CAP_MOVEMENT_SPEED;

    public static final ModConfigSpec.DoubleValue LIGHTNING_ROD_DAMAGE;
    public static final ModConfigSpec.DoubleValue LIGHTNING_ROD_RANGE;
    public static final ModConfigSpec.IntValue LIGHTNING_ROD_COOLDOWN;
    public static final ModConfigSpec.IntValue LIGHTNING_ROD_SOUL_COST;

    public static final ModConfigSpec.DoubleValue HARVESTER_DAMAGE;
    public static final ModConfigSpec.DoubleValue HARVESTER_RADIUS;
    public static final ModConfigSpec.DoubleValue HARVESTER_KNOCKBACK;
    public static final ModConfigSpec.IntValue HARVESTER_COOLDOWN;
    public static final ModConfigSpec.IntValue HARVESTER_SOUL_COST;

    /**
     * This must be assigned last, by build(). Any key defined on the builder after that call would
     * not be part of this spec.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Defined at the top level, between the harvester and regeneration sections, so it has no
     * section prefix.
     */
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_TOOLTIP_STYLE;

    /**
     * RADIUS, DURATION, COOLDOWN and EFFECT_LEVEL have no prefix but are defined inside the
     * "regeneration" section.
     */
    public static final ModConfigSpec.DoubleValue RADIUS;
    public static final ModConfigSpec.IntValue DURATION;
    public static final ModConfigSpec.IntValue COOLDOWN;
    public static final ModConfigSpec.IntValue EFFECT_LEVEL;

    public static final ModConfigSpec.DoubleValue SHIELD_RADIUS;
    public static final ModConfigSpec.DoubleValue SHIELD_HEIGHT;
    public static final ModConfigSpec.IntValue SHIELD_DURATION;
    public static final ModConfigSpec.IntValue SHIELD_COOLDOWN;
    public static final ModConfigSpec.IntValue SHIELD_DURABILITY;
    public static final ModConfigSpec.IntValue SHIELD_CHAIN_TICKS;
    public static final ModConfigSpec.BooleanValue SHIELD_BEAM_ENABLED;
    public static final ModConfigSpec.DoubleValue SHIELD_BEAM_DAMAGE;
    /**
     * The three thresholds are each range-checked on their own. The spec does not compare them
     * with one another.
     */
    public static final ModConfigSpec.DoubleValue SHIELD_TIER_ONE;
    public static final ModConfigSpec.DoubleValue SHIELD_TIER_TWO;
    public static final ModConfigSpec.DoubleValue SHIELD_TIER_THREE;

    public static final ModConfigSpec.DoubleValue SHIELD_FISHING_DAMAGE;
    public static final ModConfigSpec.DoubleValue SHIELD_EGG_DAMAGE;
    public static final ModConfigSpec.DoubleValue SHIELD_PEARL_DAMAGE;
    public static final ModConfigSpec.DoubleValue SHIELD_LLAMA_DAMAGE;
    public static final ModConfigSpec.DoubleValue SHIELD_POTION_DAMAGE;
    public static final ModConfigSpec.DoubleValue SHIELD_WIND_DAMAGE;
    public static final ModConfigSpec.DoubleValue SHIELD_SHULKER_DAMAGE;
    public static final ModConfigSpec.DoubleValue SHIELD_SMALL_FIREBALL_DAMAGE;
    public static final ModConfigSpec.DoubleValue SHIELD_WITHER_DAMAGE;
    public static final ModConfigSpec.DoubleValue SHIELD_GHAST_DAMAGE;
    public static final ModConfigSpec.DoubleValue SHIELD_FIREWORK_BASE_DAMAGE;
    public static final ModConfigSpec.DoubleValue SHIELD_FIREWORK_STAR_DAMAGE;
    public static final ModConfigSpec.DoubleValue SHIELD_UNKNOWN_BLUNT_DAMAGE;
    /**
     * A list of strings, with each element accepted or rejected by
     * ShieldImpactRules.validOverride. An empty list is a valid value and is also the default.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SHIELD_PROJECTILE_OVERRIDES;
    public static final ModConfigSpec.DoubleValue CASTING_RADIUS;
    public static final ModConfigSpec.DoubleValue CASTING_SPEED;
    public static final ModConfigSpec.IntValue CASTING_DURATION;
    public static final ModConfigSpec.IntValue CASTING_COOLDOWN;

    public static final ModConfigSpec.DoubleValue BEACON_DAMAGE;
    public static final ModConfigSpec.DoubleValue BEACON_RANGE;
    public static final ModConfigSpec.DoubleValue BEACON_MOVEMENT;
    public static final ModConfigSpec.DoubleValue BEACON_SHAKE_RADIUS;
    public static final ModConfigSpec.DoubleValue BEACON_SHAKE_MAX_STRENGTH;
    public static final ModConfigSpec.IntValue BEACON_INTERVAL;
    public static final ModConfigSpec.IntValue BEACON_DURATION;
    public static final ModConfigSpec.IntValue BEACON_COOLDOWN;
    public static final ModConfigSpec.IntValue BEACON_CHARGE;

    public static final ModConfigSpec.DoubleValue WIND_HORN_RADIUS;
    public static final ModConfigSpec.DoubleValue WIND_HORN_PUSHBACK;
    public static final ModConfigSpec.IntValue WIND_HORN_SLOW_DURATION;
    public static final ModConfigSpec.IntValue WIND_HORN_SLOW_STRENGTH;
    public static final ModConfigSpec.IntValue WIND_HORN_COOLDOWN;
    public static final ModConfigSpec.IntValue WIND_HORN_SOUL_COST;

    /** Whether souls power artifacts at all. */
    public static final ModConfigSpec.BooleanValue SOULS_ENABLED;
    /** Keep collected souls when the player dies. */
    public static final ModConfigSpec.BooleanValue KEEP_SOULS_ON_DEATH;

    /** The soul cap a player can store. */
    public static final ModConfigSpec.IntValue MAX_SOULS;
    /** Souls required to use the regeneration totem. */
    public static final ModConfigSpec.IntValue REGEN_SOUL_COST;
    /** Souls required to use the shielding totem. */
    public static final ModConfigSpec.IntValue SHIELD_SOUL_COST;
    /** Souls required to use the casting totem. */
    public static final ModConfigSpec.IntValue CASTING_SOUL_COST;
    /** Souls drained per second while the beacon fires. */
    public static final ModConfigSpec.IntValue BEACON_SOUL_RATE;
    /** Souls gained per point of a killed mob's max health. */
    public static final ModConfigSpec.DoubleValue SOUL_GAIN_RATE;
    /** Which mod supplies souls. */
    public static final ModConfigSpec.ConfigValue<String> SOUL_SOURCE;
    /** How many Goety Soul Energy units one soul equals. */
    public static final ModConfigSpec.DoubleValue GOETY_ENERGY_PER_SOUL;

    static {
        // Every push opens a nested section and every pop closes the innermost one. Keys such as
        // "damage", "cooldown" and "soulCost" repeat across sections, so they stay distinct only
        // because each sits under a different section path.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // Unlike most later sections, this one is pushed without a section comment, so only its
        // keys carry descriptions.
        b.push("lightningRod");
        // Doubles use D literals so the double overload of defineInRange is chosen. Here the
        // default is 14.0 with an allowed range of 0.0 to 1000.0.
        LIGHTNING_ROD_DAMAGE = b.comment("Strike damage, in health points; raise this for stronger hits.").defineInRange("damage", 14.0D, 0.0D, 1000.0D);
        LIGHTNING_ROD_RANGE = b.comment("Target range, in blocks; raise this to reach farther.").defineInRange("range", 12.0D, 1.0D, 64.0D);
        // Cooldowns here are whole seconds, while some beacon settings further down are in ticks.
        // Check the unit in each comment before comparing values.
        LIGHTNING_ROD_COOLDOWN = b.comment("Time between strikes, in seconds; lower this to use it more often.").defineInRange("cooldown", 2, 0, 600);
        LIGHTNING_ROD_SOUL_COST = b.comment("Souls spent per strike; raise this to make it cost more.").defineInRange("soulCost", 5, 0, 1000000);
        b.pop();
        b.push("harvester");
        HARVESTER_DAMAGE = b.comment("Blast damage, in health points; raise this for stronger hits.").defineInRange("damage", 10.0D, 0.0D, 1000.0D);
        HARVESTER_RADIUS = b.comment("Blast radius, in blocks; raise this to reach farther.").defineInRange("radius", 5.0D, 0.5D, 32.0D);
        HARVESTER_COOLDOWN = b.comment("Time between blasts, in seconds; lower this to use it more often.").defineInRange("cooldown", 4, 0, 600);
        HARVESTER_SOUL_COST = b.comment("Souls spent per blast; raise this to make it cost more.").defineInRange("soulCost", 14, 0, 1000000);
        HARVESTER_KNOCKBACK = b.comment("How strongly the blast pushes targets away; raise this for a bigger shove.").defineInRange("knockback", 0.6D, 0.0D, 4.0D);
        b.pop();
        // After the pop above, this and the next several keys sit at the top level of the config
        // rather than inside any artifact section.
        SOULS_ENABLED = b.comment("Require souls to use artifacts; turn off to use cooldowns only.").define("soulsEnabled", true);
        // The validator first pattern-matches the value as a String, so null or non-string values
        // fail. It then checks membership in a three-element list, which is case-sensitive: "auto"
        // passes but "Auto" does not.
        SOUL_SOURCE = b.comment("Soul source: dungeons, goety, or auto to use Goety when available.")
                .define("soulSource", "dungeons", value -> value instanceof String source
                        && List.of("dungeons", "goety", "auto").contains(source));
        // The lower bound of 0.001 keeps this ratio strictly above zero, while allowing fractional
        // values.
        GOETY_ENERGY_PER_SOUL = b.comment("Goety Soul Energy spent per soul; raise this to make artifacts cost more.")
                .defineInRange("goetyEnergyPerSoul", 2.0D, 0.001D, 1000.0D);
        // The minimum is 1, so the soul cap can never be configured as zero.
        MAX_SOULS = b.comment("Most souls a player can hold; raise this to store more.").defineInRange("maxSouls", 100, 1, 1000000);
        // Per the description, at the default 0.25 a mob with 20 maximum health is worth 20 × 0.25
        // = 5 souls. A value of 0.0 is allowed.
        SOUL_GAIN_RATE = b.comment("Souls earned per point of a mob's maximum health; raise this to earn more.").defineInRange("soulGainRate", 0.25D, 0.0D, 1000.0D);
        KEEP_SOULS_ON_DEATH = b.comment("Keep collected souls after death.").define("keepSoulsOnDeath", false);
        // The comparison is written as "dungeons".equals(value), so a null value simply fails
        // validation instead of throwing.
        DEFAULT_TOOLTIP_STYLE = b.comment("Tooltip style for players who haven't picked their own: dungeons or vanilla.")
                .define("defaultTooltipStyle", "dungeons", value -> "dungeons".equals(value) || "vanilla".equals(value));
        // A comment placed just before push() attaches to the section itself rather than to a key.
        b.comment("Totem of Regeneration. Changes apply to newly thrown totems.").push("regeneration");
        REGEN_SOUL_COST = b.comment("Souls spent per use; raise this to make the artifact cost more.").defineInRange("soulCost", 20, 0, 1000000);
        RADIUS = b.comment("Healing area radius, in blocks.").defineInRange("radius", 4.0D, 0.5D, 16.0D);
        DURATION = b.comment("How long the totem heals for after landing, in seconds.").defineInRange("duration", 15, 1, 300);
        COOLDOWN = b.comment("Cooldown after throwing, in seconds.").defineInRange("cooldown", 30, 1, 600);
        EFFECT_LEVEL = b.comment("Regeneration strength; raise this to heal faster.").defineInRange("effectLevel", 2, 1, 5);
        b.pop();

        // This section contains a nested "projectileDamage" section, which is why two pops follow
        // its last key.
        b.comment("Totem of Shielding. Changes apply to newly thrown totems.").push("shielding");
        SHIELD_SOUL_COST = b.comment("Souls spent per use; raise this to make the artifact cost more.").defineInRange("soulCost", 25, 0, 1000000);
        SHIELD_RADIUS = b.comment("Shield dome width, in blocks from the centre.").defineInRange("radius", 4.0D, 0.5D, 16.0D);
        SHIELD_HEIGHT = b.comment("Shield dome height, in blocks.").defineInRange("height", 3.5D, 1.0D, 16.0D);
        SHIELD_DURATION = b.comment("How long the shield lasts, in seconds.").defineInRange("duration", 10, 1, 300);
        SHIELD_COOLDOWN = b.comment("Cooldown after throwing, in seconds.").defineInRange("cooldown", 40, 1, 600);
        SHIELD_DURABILITY = b.comment("Damage the shield can absorb; raise this to make it tougher.").defineInRange("damagePoints", 60, 1, 4096);
        SHIELD_BEAM_ENABLED = b.comment("Whether beacon beams stop at the shield and burn through it.").define("beaconInteraction", true);
        SHIELD_BEAM_DAMAGE = b.comment("Damage per second a beacon beam deals to the shield.").defineInRange("beaconDamagePerSecond", 15.0D, 0.0D, 4096.0D);
        // The lower bound is 1 tick, so the shatter spread always takes at least one tick.
        SHIELD_CHAIN_TICKS = b.comment("How fast the shatter spreads across the dome when it breaks, in ticks. Lower = faster.").defineInRange("chainTicks", 8, 1, 100);
        SHIELD_TIER_ONE = b.comment("Hits weaker than this bounce off without damaging the shield.").defineInRange("smallCrack", 3.0D, 0.01D, 4096.0D);
        SHIELD_TIER_TWO = b.comment("Hits at or above this leave a cracked web on the shield.").defineInRange("punchedWeb", 6.0D, 0.01D, 4096.0D);
        SHIELD_TIER_THREE = b.comment("Hits at or above this knock pieces out of the shield.").defineInRange("fracturedCells", 9.0D, 0.01D, 4096.0D);
        // Opens a subsection of "shielding". Its keys live under shielding.projectileDamage.
        b.comment("Shield damage dealt by each projectile type. Snowballs never damage the shield.").push("projectileDamage");
        SHIELD_FISHING_DAMAGE = b.comment("Shield damage from this projectile.").defineInRange("fishingHook", 0.0D, 0.0D, 4096.0D);
        SHIELD_EGG_DAMAGE = b.comment("Shield damage from this projectile.").defineInRange("egg", 1.0D, 0.0D, 4096.0D);
        SHIELD_PEARL_DAMAGE = b.comment("Shield damage from this projectile.").defineInRange("enderPearl", 1.0D, 0.0D, 4096.0D);
        SHIELD_LLAMA_DAMAGE = b.comment("Shield damage from this projectile.").defineInRange("llamaSpit", 1.0D, 0.0D, 4096.0D);
        SHIELD_POTION_DAMAGE = b.comment("Shield damage from this projectile.").defineInRange("potion", 1.0D, 0.0D, 4096.0D);
        SHIELD_WIND_DAMAGE = b.comment("Shield damage from this projectile.").defineInRange("windCharge", 2.0D, 0.0D, 4096.0D);
        SHIELD_SHULKER_DAMAGE = b.comment("Shield damage from this projectile.").defineInRange("shulkerBullet", 4.0D, 0.0D, 4096.0D);
        SHIELD_SMALL_FIREBALL_DAMAGE = b.comment("Shield damage from this projectile.").defineInRange("smallFireball", 5.0D, 0.0D, 4096.0D);
        SHIELD_WITHER_DAMAGE = b.comment("Shield damage from this projectile.").defineInRange("witherSkull", 12.0D, 0.0D, 4096.0D);
        SHIELD_GHAST_DAMAGE = b.comment("Shield damage from this projectile.").defineInRange("largeFireball", 15.0D, 0.0D, 4096.0D);
        // As described, a rocket with two stars comes to 5 + 2 × 2 = 9 at the defaults. That
        // equals the default fracturedCells threshold.
        SHIELD_FIREWORK_BASE_DAMAGE = b.comment("Shield damage from a firework rocket. Rockets without stars deal none.").defineInRange("fireworkBase", 5.0D, 0.0D, 4096.0D);
        SHIELD_FIREWORK_STAR_DAMAGE = b.comment("Extra shield damage per firework star.").defineInRange("fireworkPerStar", 2.0D, 0.0D, 4096.0D);
        SHIELD_UNKNOWN_BLUNT_DAMAGE = b.comment("Shield damage from projectiles added by other mods. Arrows always use their normal damage.").defineInRange("unknownBlunt", 1.0D, 0.0D, 4096.0D);
        // defineListAllowEmpty takes the default list first and then a per-element validator.
        SHIELD_PROJECTILE_OVERRIDES = b
                .comment("Custom projectile damage; higher values make those projectiles break shields faster.")
                .defineListAllowEmpty("overrides", List.of(), ShieldImpactRules::validOverride);
        // This first pop closes "projectileDamage".
        b.pop();
        // This second pop closes "shielding". Without it, every section below would be nested
        // inside shielding.
        b.pop();

        // Follows the same shape as the regeneration and shielding sections, with soul cost,
        // radius, duration and cooldown.
        b.comment("Totem of Casting. Changes apply to newly thrown totems.").push("casting");
        CASTING_SOUL_COST = b.comment("Souls spent per use; raise this to make the artifact cost more.").defineInRange("soulCost", 15, 0, 1000000);
        CASTING_RADIUS = b.comment("Aura radius, in blocks.").defineInRange("radius", 4.0D, 0.5D, 16.0D);
        CASTING_DURATION = b.comment("How long the aura lasts, in seconds.").defineInRange("duration", 10, 1, 300);
        CASTING_COOLDOWN = b.comment("Cooldown after throwing, in seconds.").defineInRange("cooldown", 15, 1, 600);
        // This is a multiplier ranging from 1.0 to 10.0. The default of 2.0 doubles the recovery
        // speed.
        CASTING_SPEED = b.comment("Cooldown recovery speed inside the aura; raise this for faster recovery.").defineInRange("cooldownSpeed", 2.0D, 1.0D, 10.0D);
        b.pop();

        b.comment("Corrupted Beacon.").push("corruptedBeacon");
        // This is a per-second drain while the beam fires, rather than a one-time cost per use
        // like the other soulCost keys.
        BEACON_SOUL_RATE = b.comment("Souls spent per second while firing; raise this to drain souls faster.").defineInRange("soulsPerSecond", 10, 0, 1000000);
        BEACON_DAMAGE = b.comment("Damage per hit, in health points; raise this for stronger hits.").defineInRange("damage", 2.0D, 0.0D, 100.0D);
        // This interval is in ticks. At Minecraft's 20 ticks per second, the default of 4 allows
        // up to 5 hits each second.
        BEACON_INTERVAL = b.comment("Time between hits, in ticks; lower this to hit more often.").defineInRange("damageInterval", 4, 1, 200);
        BEACON_RANGE = b.comment("Beam range, in blocks.").defineInRange("range", 24.0D, 1.0D, 128.0D);
        // Duration is in seconds, while the interval above and the charge below are in ticks.
        BEACON_DURATION = b.comment("Maximum time the beam can be used, in seconds.").defineInRange("duration", 5, 1, 300);
        // The minimum is 0, so the cooldown can be turned off entirely.
        BEACON_COOLDOWN = b.comment("Cooldown after a full use, in seconds. Shorter uses get a shorter cooldown.").defineInRange("cooldown", 20, 0, 600);
        // A value of 0 allows firing with no charge time. The upper bound is 6000 ticks.
        BEACON_CHARGE = b.comment("Charge time before firing, in ticks; lower this to fire sooner.").defineInRange("chargeTicks", 5, 0, 6000);
        // The allowed range of 0.0 to 1.0 means this can only slow the user, with 1.0 meaning
        // normal speed.
        BEACON_MOVEMENT = b.comment("Movement speed while using the beacon; raise this to move faster.").defineInRange("movementMultiplier", 0.5D, 0.0D, 1.0D);
        BEACON_SHAKE_RADIUS = b.comment("How far away players feel the camera shake, in blocks.").defineInRange("shakeRadius", 16.0D, 0.0D, 64.0D);
        // This is capped at 2.0, which is a much tighter bound than most other doubles in this
        // spec.
        BEACON_SHAKE_MAX_STRENGTH = b.comment("Camera shake strength; lower this for gentler shaking.").defineInRange("shakeMaxStrength", 1.0D, 0.0D, 2.0D);
        b.pop();

        b.comment("Wind Horn.").push("windHorn");
        WIND_HORN_RADIUS = b.comment("Blast radius, in blocks.").defineInRange("radius", 5.0D, 0.5D, 32.0D);
        // This is described only as an approximate distance in blocks, with a range of 0 to 20.
        WIND_HORN_PUSHBACK = b.comment("Approximate knockback distance, in blocks; raise this to push mobs farther.").defineInRange("pushbackStrength", 4.0D, 0.0D, 20.0D);
        WIND_HORN_SLOW_DURATION = b.comment("How long mobs stay slowed, in seconds.").defineInRange("slowDuration", 3, 1, 300);
        // This value and slowDuration both have a minimum of 1, so the horn's slowness can't be
        // configured away here.
        WIND_HORN_SLOW_STRENGTH = b.comment("Slowness strength; raise this to slow mobs more.").defineInRange("slowStrength", 2, 1, 5);
        WIND_HORN_COOLDOWN = b.comment("Cooldown after use, in seconds.").defineInRange("cooldown", 10, 0, 600);
        WIND_HORN_SOUL_COST = b.comment("Souls spent per blast; raise this to make the horn cost more.").defineInRange("soulCost", 10, 0, 1000000);
        b.pop();

        b.comment("Death Cap Mushroom.").push("deathCapMushroom");
        // The duration is in seconds, with a minimum of 1.
        DEATH_CAP_DURATION = b.comment("How long the speed boost lasts, in seconds.").defineInRange("duration", 10, 1, 300);
        DEATH_CAP_COOLDOWN = b.comment("Cooldown after eating, in seconds.").defineInRange("cooldown", 30, 0, 600);
        // Both boosts are whole percentages rather than fractions, so the default of 100.0 means
        // one hundred percent extra attack speed.
        DEATH_CAP_ATTACK_SPEED = b.comment("Extra attack speed, in percent; raise this to attack faster.").defineInRange("attackSpeedBoost", 100.0D, 0.0D, 1000.0D);
        DEATH_CAP_MOVEMENT_SPEED = b.comment("Extra movement speed, in percent; raise this to move faster.").defineInRange("movementSpeedBoost", 20.0D, 0.0D, 1000.0D);
        // A value of 0 makes the mushroom free in souls. The cooldown above can be 0 as well.
        DEATH_CAP_SOUL_COST = b.comment("Souls spent per use; raise this to make the mushroom cost more.").defineInRange("soulCost", 15, 0, 1000000);
        b.pop();
        // Builds the spec once every push has been matched by a pop, fixing the full key layout
        // defined above.
        SPEC = b.build();
    }

    /**
     * Prevents instances; all access goes through the static fields.
     */
    private TotemConfig() {}
}
