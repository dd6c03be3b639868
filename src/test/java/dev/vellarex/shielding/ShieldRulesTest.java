/*
 * Checks the pure shield helpers. Override entries have the form "id=kind:damage". Damage is
 * sorted into tiers by three ascending thresholds and by kind. A segment counts as entering the
 * dome mesh only when it comes from outside. Glass fracture building ignores hits whose panel
 * index lies past the panel list.
 */
package dev.vellarex.shielding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellarex.shielding.ShieldImpactRules.Kind;

import java.util.List;

import org.junit.jupiter.api.Test;

class ShieldRulesTest {
    @Test
    void overridesRejectMalformedEntries() {
        // Whitespace around the whole entry is trimmed, and the entry is keyed by its id.
        assertEquals(new ShieldImpactRules.Override(Kind.EXPLOSIVE, 7.5f),
                ShieldImpactRules.parseOverrides(List.of(" minecraft:egg=explosive:7.5 ")).get("minecraft:egg"));
        // Each entry is rejected: a space around '=', a missing damage, an unknown kind, an id
        // without a namespace, or a negative damage.
        for (String bad : List.of("minecraft:egg = blunt:2", "minecraft:egg=blunt", "minecraft:egg=laser:2", "egg=blunt:2", "minecraft:egg=blunt:-1"))
            assertFalse(ShieldImpactRules.validOverride(bad), bad);
        // Giving the same id twice with different kinds throws.
        assertThrows(IllegalArgumentException.class, () -> ShieldImpactRules.parseOverrides(List.of("minecraft:egg=blunt:1", "minecraft:egg=heat:2")));
    }

    @Test
    void damageFallsIntoTiersByThresholdAndKind() {
        var t = new ShieldImpactRules.Thresholds(3, 6, 9);
        // Below the first threshold, piercing damage gives tier 0. Each threshold counts as
        // reached at its exact value: 3 → 1, 8.9 → 2, 9 → 3.
        assertEquals(new ShieldImpactRules.Impact(Kind.PIERCING, 0, 0), ShieldImpactRules.evaluate(Kind.PIERCING, 2.9f, t));
        assertEquals(1, ShieldImpactRules.evaluate(Kind.PIERCING, 3, t).tier());
        assertEquals(2, ShieldImpactRules.evaluate(Kind.PIERCING, 8.9f, t).tier());
        assertEquals(3, ShieldImpactRules.evaluate(Kind.PIERCING, 9, t).tier());
        // Blunt damage never cracks the dome, even at 20; heat gives tier 1 and explosive tier 3,
        // even at 1 damage.
        assertEquals(0, ShieldImpactRules.evaluate(Kind.BLUNT, 20, t).tier());
        assertEquals(1, ShieldImpactRules.evaluate(Kind.HEAT, 1, t).tier());
        assertEquals(3, ShieldImpactRules.evaluate(Kind.EXPLOSIVE, 1, t).tier());
        // Thresholds that are not in ascending order are refused.
        assertThrows(IllegalArgumentException.class, () -> new ShieldImpactRules.Thresholds(6, 3, 9));
    }

    @Test
    void segmentsEnterTheDomeFromOutsideOnly() {
        // A dome of radius 4 and height 3.5, with every offset set to zero.
        var dome = ShieldShape.mesh(4, 3.5, new double[ShieldShape.COUNT]);
        // The segment from z 10 to the axis meets a radius-4 wall after about 6 of its 10 units,
        // so t lies just above 0.6.
        double t = ShieldShape.entry(dome, 0, 1, 10, 0, 1, 0);
        assertTrue(t > 0.6 && t < 0.7, "t " + t);
        // The same line run from inside to outside returns -1.
        assertEquals(-1, ShieldShape.entry(dome, 0, 1, 0, 0, 1, 10));
        // Dropping from y 6 straight down the axis enters through the top.
        assertTrue(ShieldShape.entry(dome, 0, 6, 0, 0, 0, 0) >= 0);
        // A vertical segment at z 10 stays outside the radius throughout, so it never enters.
        assertEquals(-1, ShieldShape.entry(dome, 0, 6, 10, 0, 0, 10));
    }

    @Test
    void fractureSkipsHitsOffThePanelList() {
        var panels = ShieldGlass.panels(ShieldShape.mesh(4, 3.5, new double[ShieldShape.COUNT]));
        var hit = new ShieldGlass.Hit(0, panels.getFirst().centroid(), 2, 7, 0);
        // Index panels.size() is one past the last panel, so this hit must leave the result
        // unchanged.
        var off = new ShieldGlass.Hit(panels.size(), new ShieldGlass.P2(0, 0), 2, 8, 0);
        assertEquals(ShieldGlass.build(panels, List.of(hit), true), ShieldGlass.build(panels, List.of(hit, off), true));
    }
}
