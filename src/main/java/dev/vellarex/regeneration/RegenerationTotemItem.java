/*
 * Creates a throwable item that spawns a RegenerationTotemEntity in the thrower's level and reads
 * its cooldown from TotemConfig through a supplier.
 */
package dev.vellarex.regeneration;

import dev.vellarex.VellaRex;
import dev.vellarex.common.ThrownTotemItem;
import dev.vellarex.common.TotemConfig;

import net.minecraft.world.item.Item;

public final class RegenerationTotemItem extends ThrownTotemItem {
	public RegenerationTotemItem(Item.Properties properties) {
		super(properties, (level, player) -> new RegenerationTotemEntity(
						VellaRex.TOTEM_ENTITY.get(), level),
				TotemConfig.COOLDOWN::get, "");
	}
}
