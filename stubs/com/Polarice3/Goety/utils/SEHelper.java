// Stand-in for the optional mod Goety's SEHelper: a player's Soul Energy, kept in its arca (or else on a
// carried totem), and Goety's kill award. Present only when the host starts with goety among its mods.
package com.Polarice3.Goety.utils;

import com.Polarice3.Goety.api.items.magic.ITotem;

import net.minecraft.server.HostLog;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

@EventBusSubscriber(modid = "goety")
public final class SEHelper {
    private static final String ENERGY = "goety:soul_energy", ARCA = "goety:arca";

    public static boolean getSEActive(Player player) { return player.getPersistentData().getBoolean(ARCA); }

    public static int getSoulAmountInt(Player player) {
        if (getSEActive(player)) return player.getPersistentData().getInt(ENERGY);
        return TotemFinder.FindTotem(player).getOrDefault(ITotem.SOULS, 0);
    }

    /** Gives the player an arca holding this much Soul Energy (the host console's soulenergy command). */
    public static void setSESouls(Player player, int amount) {
        player.getPersistentData().putBoolean(ARCA, true);
        player.getPersistentData().putInt(ENERGY, amount);
    }

    public static boolean decreaseSESouls(Player player, int amount) {
        if (!getSEActive(player) || getSoulAmountInt(player) < amount) return false;
        player.getPersistentData().putInt(ENERGY, getSoulAmountInt(player) - amount);
        return true;
    }

    public static void sendSEUpdatePacket(Player player) {
        HostLog.line("goety", "soul energy update to " + player.getScoreboardName() + ": " + getSoulAmountInt(player));
    }

    /** The kill award: a quarter of the victim's max health (plus the soul eater level) into the arca, else the totem. */
    public static void rawHandleKill(LivingEntity killer, LivingEntity victim, int soulEater, DamageSource source) {
        if (!(killer instanceof Player player)) return;
        int amount = (int) victim.getMaxHealth() / 4 + soulEater;
        ItemStack totem = TotemFinder.FindTotem(player);
        if (getSEActive(player)) player.getPersistentData().putInt(ENERGY, getSoulAmountInt(player) + amount);
        else if (!totem.isEmpty()) totem.set(ITotem.SOULS, getSoulAmountInt(player) + amount);
        else return;
        HostLog.line("goety", player.getScoreboardName() + " gained " + amount + " soul energy for " + victim + ", now " + getSoulAmountInt(player));
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (event.getSource().getEntity() instanceof Player killer && !(event.getEntity() instanceof Player))
            rawHandleKill(killer, event.getEntity(), 0, event.getSource());
    }

    private SEHelper() {}
}
