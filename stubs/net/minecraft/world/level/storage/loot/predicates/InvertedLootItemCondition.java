// Stand-in for Minecraft's inverted loot condition (host stand-in, not the game's code).
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.storage.loot.LootContext;

public record InvertedLootItemCondition(LootItemCondition term) implements LootItemCondition {
    public static final MapCodec<InvertedLootItemCondition> CODEC = LootItemCondition.DIRECT_CODEC.fieldOf("term").map(InvertedLootItemCondition::new);

    @Override public boolean test(LootContext context) { return !term.test(context); }
}
