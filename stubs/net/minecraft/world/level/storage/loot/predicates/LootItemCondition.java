// Stand-in for Minecraft's LootItemCondition, decoded by its "condition" id (host stand-in, not the game's code).
package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.common.loot.LootTableIdCondition;

import java.util.function.Predicate;

public interface LootItemCondition extends Predicate<LootContext> {
    Codec<LootItemCondition> DIRECT_CODEC = LootItemCondition::decode;

    private static DataResult<LootItemCondition> decode(JsonElement json) {
        if (json == null || !json.isJsonObject()) return DataResult.error(() -> "Condition is not a JSON object: " + json);
        return Codec.STRING.fieldOf("condition").decode(json.getAsJsonObject()).flatMap(name -> {
            ResourceLocation id = ResourceLocation.tryParse(name);
            // Only these five ids decode; any other condition type that the game accepts, such as
            // a killed-by-player check, ends in an unknown-condition error here.
            MapCodec<? extends LootItemCondition> codec = id == null ? null : switch (id.toString()) {
                case "minecraft:random_chance" -> LootItemRandomChanceCondition.CODEC;
                case "minecraft:inverted" -> InvertedLootItemCondition.CODEC;
                case "minecraft:all_of" -> CompositeLootItemCondition.ALL_OF;
                case "minecraft:any_of" -> CompositeLootItemCondition.ANY_OF;
                case "neoforge:loot_table_id" -> LootTableIdCondition.CODEC;
                default -> null;
            };
            if (codec == null) return DataResult.error(() -> "Unknown loot condition: " + name);
            return codec.decode(json.getAsJsonObject()).<LootItemCondition>map(c -> c).mapError(e -> id + ": " + e);
        });
    }
}
