/*
 * Global loot modifier that, once its conditions pass, appends one default death cap stack to the
 * generated drops.
 */
package dev.vellarex.mushroom;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.vellarex.VellaRex;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

public final class DeathCapLootModifier extends LootModifier {
    /**
     * The codec carries only the shared condition list through codecStart; the modifier has no
     * other configurable fields.
     */
    public static final MapCodec<DeathCapLootModifier> CODEC = RecordCodecBuilder.mapCodec(instance -> codecStart(instance).apply(instance, DeathCapLootModifier::new));
    public DeathCapLootModifier(LootItemCondition[] conditions) { super(conditions); }
    @Override protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // Appends to the existing drops instead of replacing them, so the original loot is kept.
        loot.add(VellaRex.DEATH_CAP.get().getDefaultInstance()); return loot;
    }
    @Override public MapCodec<? extends IGlobalLootModifier> codec() { return CODEC; }
}
