// Stand-in for Minecraft's random_chance loot condition (host stand-in, not the game's code).
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.storage.loot.LootContext;

public record LootItemRandomChanceCondition(float chance) implements LootItemCondition {
    public static final MapCodec<LootItemRandomChanceCondition> CODEC = Codec.FLOAT.fieldOf("chance").map(LootItemRandomChanceCondition::new);

    @Override public boolean test(LootContext context) { return context.getRandom().nextFloat() < chance; }
}
