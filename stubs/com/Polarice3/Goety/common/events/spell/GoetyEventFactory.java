// Stand-in for the optional mod Goety's GoetyEventFactory: posts a Soul Energy loss on the game bus, where
// listeners may change the amount, and returns the amount to charge.
package com.Polarice3.Goety.common.events.spell;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;

public final class GoetyEventFactory {
    public static int onSoulEnergyLoss(Player player, int amount) {
        return NeoForge.EVENT_BUS.post(new SoulEnergyLoss(player, amount)).amount;
    }

    public static final class SoulEnergyLoss extends Event {
        public final Player player;
        public int amount;

        SoulEnergyLoss(Player player, int amount) { this.player = player; this.amount = amount; }
    }

    private GoetyEventFactory() {}
}
