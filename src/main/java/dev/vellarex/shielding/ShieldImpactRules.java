package dev.vellarex.shielding;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Pure impact policy: classifies damage into fracture tiers 0..3 and parses configured
 * projectile overrides.
 */
public final class ShieldImpactRules {
    public enum Kind { PIERCING, BLUNT, HEAT, EXPLOSIVE, BEAM }

    public record Impact(Kind kind, float damage, int tier) {
        public Impact {
            Objects.requireNonNull(kind);
            if (!Float.isFinite(damage) || damage < 0 || tier < 0 || tier > 3)
                throw new IllegalArgumentException("Invalid shield impact");
        }
    }

    /** Ascending damage thresholds for the [small], [web] and [cells] tiers. */
    public record Thresholds(float small, float web, float cells) {
        public Thresholds {
            if (!Float.isFinite(small) || !Float.isFinite(web) || !Float.isFinite(cells)
                    || small <= 0 || web < small || cells < web)
                throw new IllegalArgumentException("Shield thresholds must be positive and ascending");
        }
    }

    /** Configured projectile override. */
    public record Override(Kind kind, float damage) {}

    private static final Pattern ENTITY_ID = Pattern.compile("[a-z0-9_.-]+:[a-z0-9/._-]+");

    private ShieldImpactRules() {}

    /** Classifies the damage [kind] and damage against the given [thresholds]. */
    public static Impact evaluate(Kind kind, float damage, Thresholds thresholds) {
        if (!Float.isFinite(damage) || damage < 0) throw new IllegalArgumentException("Invalid damage");
        // For example, thresholds 2, 5 and 8 put damage 6 at tier 2 and damage 8 at tier 3.
        int tier = damage >= thresholds.cells() ? 3
                : damage >= thresholds.web() ? 2
                : damage >= thresholds.small() ? 1 : 0;
        // Kind rules run after the threshold tiers and replace them. Heat reaches tier 1 even
        // below the small threshold. Beam keeps its threshold tier.
        if (kind == Kind.BLUNT) tier = 0;                    // blunt hits never fracture
        if (kind == Kind.HEAT) tier = damage > 0 ? 1 : 0;    // heat only reaches the first tier
        if (kind == Kind.EXPLOSIVE) tier = damage > 0 ? 3 : 0; // any explosive damage shatters
        if (kind == Kind.PIERCING && tier == 0) damage = 0;  // below-threshold piercing deals no damage
        return new Impact(kind, damage, tier);
    }

    /** Arrow damage from speed and base damage, plus the critical bonus when critical. */
    public static int arrowDamage(float velocity, double baseDamage, boolean critical, int criticalBonus) {
        // Clamping before the cast keeps huge products at Integer.MAX_VALUE. A NaN product casts
        // to 0.
        int normal = (int)Math.ceil(Math.max(0, Math.min(velocity * baseDamage, Integer.MAX_VALUE)));
        // The sum is done in long so a large bonus cannot wrap past Integer.MAX_VALUE.
        return critical ? (int)Math.min((long)normal + criticalBonus, Integer.MAX_VALUE) : normal;
    }

    /** Bound of the critical bonus for the given damage. */
    public static int criticalBound(int damage) {
        // Integer division, so damage 7 gives 5.
        return damage / 2 + 2;
    }

    public static float fireworkDamage(int stars) {
        // For example, 3 stars give 11.
        return stars == 0 ? 0.0F : 5.0F + 2.0F * stars;
    }

    public static Map<String, Override> parseOverrides(List<? extends String> entries) {
        LinkedHashMap<String, Override> parsed = new LinkedHashMap<>();
        for (String raw : entries) {
            // The limit -1 keeps trailing empty parts, so "id=" splits in two and is then rejected
            // on its value.
            String[] entry = raw.trim().split("=", -1);
            // Only the whole entry is trimmed, so spaces around '=' or ':' fail the checks.
            if (entry.length != 2 || !ENTITY_ID.matcher(entry[0]).matches())
                throw new IllegalArgumentException("Invalid entity ID: " + raw);
            String[] value = entry[1].split(":", -1);
            if (value.length != 2) throw new IllegalArgumentException("Invalid projectile rule: " + raw);
            // Unknown kinds throw IllegalArgumentException, and parseFloat's NumberFormatException
            // is one too, so validOverride catches both.
            Kind kind = Kind.valueOf(value[0].toUpperCase(Locale.ROOT));
            float damage = Float.parseFloat(value[1]);
            if (!Float.isFinite(damage) || damage < 0)
                throw new IllegalArgumentException("Invalid projectile damage: " + raw);
            if (parsed.put(entry[0], new Override(kind, damage)) != null)
                throw new IllegalArgumentException("Duplicate projectile override: " + entry[0]);
        }
        // Map.copyOf drops the insertion order. The linked map only serves duplicate detection.
        return Map.copyOf(parsed);
    }

    public static boolean validOverride(Object raw) {
        if (!(raw instanceof String text)) return false;
        try { parseOverrides(List.of(text)); return true; }
        catch (IllegalArgumentException ignored) { return false; }
    }
}
