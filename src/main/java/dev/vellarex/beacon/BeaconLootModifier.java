/*
 * Global loot modifier that appends one default beacon stack to the generated loot whenever its
 * conditions pass, leaving the existing drops in place. Its codec reads nothing but those
 * conditions.
 */
package dev.vellarex.beacon;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.vellarex.VellaRex;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

public final class BeaconLootModifier extends LootModifier {
    public static final MapCodec<BeaconLootModifier> CODEC = RecordCodecBuilder.mapCodec(instance -> codecStart(instance).apply(instance, BeaconLootModifier::new));

    public BeaconLootModifier(LootItemCondition[] conditions) { super(conditions); }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // Each application adds a new stack from getDefaultInstance, after whatever the table
        // already rolled.
        loot.add(VellaRex.BEACON.get().getDefaultInstance());
        return loot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() { return CODEC; }
}
