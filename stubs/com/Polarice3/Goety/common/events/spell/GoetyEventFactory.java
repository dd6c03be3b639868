// Stand-in for the optional mod Goety's GoetyEventFactory: the amount of a Soul Energy loss to charge. Goety
// lets listeners change it through an event; nothing in this host listens, so the amount asked is charged.
package com.Polarice3.Goety.common.events.spell;

import net.minecraft.world.entity.player.Player;

public final class GoetyEventFactory {
    public static int onSoulEnergyLoss(Player player, int amount) { return amount; }

    private GoetyEventFactory() {}
}
