/*
 * Global loot modifier that, once its loot conditions pass, appends one default lightning rod
 * stack to the generated drops.
 */
package dev.vellarex.lightning;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.vellarex.VellaRex;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

public final class LightningLootModifier extends LootModifier {
    /**
     * The codec reads only the shared loot-condition list through codecStart, so the data file
     * needs no fields beyond its conditions.
     */
    public static final MapCodec<LightningLootModifier> CODEC = RecordCodecBuilder.mapCodec(instance -> codecStart(instance).apply(instance, LightningLootModifier::new));
    public LightningLootModifier(LootItemCondition[] conditions) { super(conditions); }
    @Override protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // Adds to the existing list rather than replacing it, so every other drop is kept.
        loot.add(VellaRex.LIGHTNING_ROD.get().getDefaultInstance()); return loot;
    }
    @Override public MapCodec<? extends IGlobalLootModifier> codec() { return CODEC; }
}
