/*
 * Ties the mod's artifact items to a Curios slot group named artifact and turns key events from
 * ArtifactKeyPayload into item activations on the server. setup registers accepts as the Curios
 * predicate, and get reads one of the first three stacks in that group. activate either ends a
 * running beacon channel on release or dispatches a press to the matching item type.
 */
package dev.vellarex.compat.curios;

import dev.vellarex.VellaRex;
import dev.vellarex.beacon.BeaconChannelEntity;
import dev.vellarex.beacon.BeaconMovement;
import dev.vellarex.beacon.CorruptedBeaconItem;
import dev.vellarex.common.ThrownTotemItem;
import dev.vellarex.harvester.HarvesterItem;
import dev.vellarex.horn.WindHornItem;
import dev.vellarex.lightning.LightningRodItem;
import dev.vellarex.mushroom.DeathCapMushroomItem;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import top.theillusivec4.curios.api.CuriosApi;

public final class ArtifactSlots {
    public static void setup(FMLCommonSetupEvent event) {
        // enqueueWork defers the registration until after parallel mod setup, onto the main
        // thread.
        event.enqueueWork(() -> CuriosApi.registerCurioPredicate(
                VellaRex.id("artifact"),
                result -> accepts(result.stack())));
    }

    public static boolean accepts(ItemStack stack) {
        return stack.is(VellaRex.TOTEM.get()) || stack.is(VellaRex.SHIELD.get()) || stack.is(VellaRex.CASTING.get())
                || stack.is(VellaRex.BEACON.get()) || stack.is(VellaRex.WIND_HORN.get()) || stack.is(VellaRex.DEATH_CAP.get())
                || stack.is(VellaRex.HARVESTER.get()) || stack.is(VellaRex.LIGHTNING_ROD.get());
    }

    public static ItemStack get(Player player, int slot) {
        // Only slots 0 to 2 are read. A player with no Curios inventory, no artifact handler, or
        // fewer slots than asked for (slot 2 with only two slots) gets ItemStack.EMPTY.
        if (slot < 0 || slot >= 3) return ItemStack.EMPTY;
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inventory -> inventory.getStacksHandler("artifact"))
                .map(handler -> slot < handler.getStacks().getSlots() ? handler.getStacks().getStackInSlot(slot) : ItemStack.EMPTY)
                .orElse(ItemStack.EMPTY);
    }

    public static boolean activate(Player player, int slot, boolean pressed) {
        if (player.level().isClientSide || slot < 0 || slot >= 3) return false;
        BeaconChannelEntity active = BeaconMovement.active(player);
        // A release only matters when a beacon channel started from this same slot is running;
        // releasing any other slot's key does nothing.
        if (!pressed) {
            if (active == null || active.artifactSlot() != slot) return false;
            active.end(false);
            return true;
        }
        ItemStack stack = get(player, slot);
        if (!accepts(stack) || !player.isAlive() || player.isSpectator() || player.isUsingItem()
                || active != null || player.getCooldowns().isOnCooldown(stack.getItem())) return false;
        Level level = player.level();
        Item item = stack.getItem();
        if (item instanceof ThrownTotemItem totem) return totem.activate(level, player, stack).getResult().consumesAction();
        if (item instanceof CorruptedBeaconItem beacon) return beacon.activate(level, player, stack,
                InteractionHand.MAIN_HAND, slot, () -> get(player, slot) == stack).getResult().consumesAction();
        if (item instanceof WindHornItem horn) return horn.activate(level, player, stack,
                InteractionHand.MAIN_HAND, false).getResult().consumesAction();
        if (item instanceof HarvesterItem harvester) return harvester.activate(level, player, stack).getResult().consumesAction();
        if (item instanceof LightningRodItem rod) return rod.activate(level, player, stack).getResult().consumesAction();
        if (item instanceof DeathCapMushroomItem mushroom) {
            // The mushroom is consumed as if eaten, and success is judged by whether that left the
            // item on cooldown.
            mushroom.finishUsingItem(stack, level, player);
            return player.getCooldowns().isOnCooldown(item);
        }
        return false;
    }

    private ArtifactSlots() {}
}
