/*
 * Builds a damage source of the indirect-magic type, with the given player as both direct and
 * causing entity.
 */
package dev.vellarex.harvester;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public final class HarvesterDamageSource extends DamageSource {
    public HarvesterDamageSource(Player player) {
        super(player.damageSources().indirectMagic(player, player).typeHolder(), player, player);
    }
}
