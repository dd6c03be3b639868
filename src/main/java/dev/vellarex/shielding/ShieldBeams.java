/*
 * Finds the first protecting shield totem that a segment from `from` to `to` enters. It returns
 * null when the feature is disabled or no shield is crossed.
 */
package dev.vellarex.shielding;

import dev.vellarex.common.TotemConfig;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ShieldBeams {
	public record Contact(ShieldingTotemEntity shield, Vec3 point) {
	}

	public static Contact trace(Level level, Vec3 source, Vec3 from, Vec3 to) {
		if (!TotemConfig.SHIELD_BEAM_ENABLED.get()) {
			return null;
		}
		Contact result = null;
		// Each entry is used as a lerp fraction along the segment. Starting at 2.0 admits any
		// entry below 2, and keeping the smallest means the earliest shield along the line wins.
		double nearest = 2.0;
		for (ShieldingTotemEntity shield : level.getEntitiesOfClass(
				ShieldingTotemEntity.class,
				new AABB(from, to).inflate(17.0, 18.0, 17.0),
				ShieldingTotemEntity::isProtecting)) {
			// A shield that already contains the source is ignored, so beams fired from inside a
			// shield pass out through it.
			if (shield.contains(source)) {
				continue;
			}
			double entry = shield.entry(from, to);
			if (entry >= 0.0 && entry < nearest) {
				nearest = entry;
				result = new Contact(shield, from.lerp(to, entry));
			}
		}
		return result;
	}

	private ShieldBeams() {
	}
}
