/*
 * Damage source with the indirect-magic damage type, naming the attacking player as both direct
 * and causing entity.
 */
package dev.vellarex.lightning;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public final class LightningDamageSource extends DamageSource {
    public LightningDamageSource(Player attacker) {
        super(attacker.damageSources().indirectMagic(attacker, attacker).typeHolder(), attacker, attacker);
    }
}
