/*
 * Lets the soul system pay with Goety soul energy through reflection, so the mod needs no
 * compile-time link to Goety. active resolves the Goety methods once and verifies the kill-award
 * guard kept by GoetyMixinPlugin. balance and spend then call those methods, and any failure sets
 * the shared failed flag, after which active reports false.
 */
package dev.vellarex.compat.goety;

import com.mojang.logging.LogUtils;

import dev.vellarex.common.TotemConfig;
import dev.vellarex.souls.SoulService;

import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

public final class GoetySouls {
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * checked makes the probe run at most once; failed is never cleared once set.
     */
    private static boolean checked, failed;
    private static Method balance, arca, decreaseArca, sync, findTotem, decreaseTotem, loss;

    public static boolean active() {
        String source = SoulService.value(TotemConfig.SOUL_SOURCE);
        // With the source set to dungeons the probe is not attempted at all.
        if (source.equals("dungeons")) return false;
        if (!checked) {
            // Set before probing, so a probe that throws is not retried on the next call.
            checked = true;
            if (!ModList.get().isLoaded("goety")) {
                failed = true;
                LOG.info("Goety is absent; using Dungeons souls.");
            } else {
                try {
                    Class<?> helper = Class.forName("com.Polarice3.Goety.utils.SEHelper");
                    balance = GoetyMethods.resolve(helper, "getSoulAmountInt", int.class, true, Player.class);
                    arca = GoetyMethods.resolve(helper, "getSEActive", boolean.class, true, Player.class);
                    decreaseArca = GoetyMethods.resolve(helper, "decreaseSESouls", boolean.class, true, Player.class, int.class);
                    sync = GoetyMethods.resolve(helper, "sendSEUpdatePacket", void.class, true, Player.class);
                    findTotem = GoetyMethods.resolve(Class.forName("com.Polarice3.Goety.utils.TotemFinder"), "FindTotem", ItemStack.class, true, Player.class);
                    decreaseTotem = GoetyMethods.resolve(Class.forName("com.Polarice3.Goety.api.items.magic.ITotem"), "decreaseSouls", void.class, true, ItemStack.class, int.class);
                    loss = GoetyMethods.resolve(
                            Class.forName("com.Polarice3.Goety.common.events.spell.GoetyEventFactory"),
                            "onSoulEnergyLoss",
                            int.class,
                            true,
                            Player.class,
                            int.class);
                    java.lang.reflect.Method guard = helper.getDeclaredMethod("vellarex$killGuard");
                    guard.setAccessible(true);
                    // The guard exists only if GoetyMixinPlugin kept it after confirming its
                    // injection; a missing guard throws and the catch below disables
                    // compatibility.
                    if (!(Boolean) guard.invoke(null)) throw new NoSuchMethodException("Goety kill-award guard unavailable");
                    LOG.info("Goety soul compatibility enabled; runtime methods and kill-award hook verified.");
                } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
                    disable(e);
                }
            }
        }
        return !failed;
    }

    /**
     * Expects active to have returned true. If the methods were never resolved, invoking a null
     * Method throws NullPointerException, which is caught here and disables compatibility. A
     * negative Goety balance is reported as 0.
     */
    public static int balance(Player player) {
        try {
            return Math.max(0, (int) balance.invoke(null, player));
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            disable(e);
            return 0;
        }
    }

    public static boolean spend(Player player, int requested) {
        if (requested == 0) return true;
        try {
            // The loss event may change the cost; a result of zero or less, or one above the
            // current balance, refuses the spend without taking anything.
            int amount = (int) loss.invoke(null, player, requested);
            if (amount <= 0 || amount > (int) balance.invoke(null, player)) return false;
            // With arca active the souls come from it and sync is called; otherwise they come from
            // the stack FindTotem returns, and an empty stack fails the spend.
            if ((boolean) arca.invoke(null, player)) {
                if (!(boolean) decreaseArca.invoke(null, player, amount)) return false;
                sync.invoke(null, player);
                return true;
            }
            ItemStack stack = (ItemStack) findTotem.invoke(null, player);
            if (!stack.isEmpty()) {
                decreaseTotem.invoke(null, stack, amount);
                // Marks the inventory changed and broadcasts it so the lowered totem stack is sent
                // out.
                player.getInventory().setChanged();
                player.inventoryMenu.broadcastChanges();
                return true;
            }
            return false;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            disable(e);
            return false;
        }
    }

    public static int converted(int souls) {
        // Rounds up and caps at Integer.MAX_VALUE: 3 souls at 2.5 energy each gives 7.5, returned
        // as 8.
        return (int) Math.min(Integer.MAX_VALUE,
                Math.ceil(souls * SoulService.value(TotemConfig.GOETY_ENERGY_PER_SOUL)));
    }

    private static void disable(Throwable failure) {
        // Only the first failure is logged.
        if (!failed) {
            LOG.warn("Goety soul compatibility unavailable; using Dungeons souls. Method or hook missing, changed, or failed: {}", failure.toString());
        }
        failed = true;
    }

    private GoetySouls() {}
}
