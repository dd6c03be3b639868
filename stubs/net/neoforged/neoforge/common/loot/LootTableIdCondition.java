// Stand-in for NeoForge's loot_table_id loot condition (host stand-in, not the loader's code).
package net.neoforged.neoforge.common.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public record LootTableIdCondition(ResourceLocation targetLootTableId) implements LootItemCondition {
    public static final MapCodec<LootTableIdCondition> CODEC = Codec.STRING.<ResourceLocation>flatMap(s -> {
        ResourceLocation id = ResourceLocation.tryParse(s);
        return id != null ? DataResult.success(id) : DataResult.error(() -> "Not a valid resource location: " + s);
    }).fieldOf("loot_table_id").map(LootTableIdCondition::new);

    @Override public boolean test(LootContext context) { return targetLootTableId.equals(context.getQueriedLootTableId()); }
}
