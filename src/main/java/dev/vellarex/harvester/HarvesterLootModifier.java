/*
 * Implements a global loot modifier that appends one default harvester stack to generated loot.
 * Its codec carries only the condition list, so all control over when it fires comes from the
 * conditions in its data definition.
 */
package dev.vellarex.harvester;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.vellarex.VellaRex;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

public final class HarvesterLootModifier extends LootModifier {
    /**
     * codecStart supplies only the shared conditions field, so the modifier has no settings of its
     * own to serialize.
     */
    public static final MapCodec<HarvesterLootModifier> CODEC = RecordCodecBuilder.mapCodec(instance ->
            codecStart(instance).apply(instance, HarvesterLootModifier::new));

    public HarvesterLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // The stack is added alongside the existing drops, leaving them unchanged, and a new
        // default instance is created on each call.
        generatedLoot.add(VellaRex.HARVESTER.get().getDefaultInstance());
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
