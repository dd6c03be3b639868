// Stand-in for Minecraft's all_of / any_of loot conditions (host stand-in, not the game's code).
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.storage.loot.LootContext;

import java.util.List;

public record CompositeLootItemCondition(List<LootItemCondition> terms, boolean all) implements LootItemCondition {
    public static final MapCodec<CompositeLootItemCondition> ALL_OF = LootItemCondition.DIRECT_CODEC.listOf().fieldOf("terms").map(t -> new CompositeLootItemCondition(t, true));
    public static final MapCodec<CompositeLootItemCondition> ANY_OF = LootItemCondition.DIRECT_CODEC.listOf().fieldOf("terms").map(t -> new CompositeLootItemCondition(t, false));

    @Override public boolean test(LootContext context) {
        return all ? terms.stream().allMatch(t -> t.test(context)) : terms.stream().anyMatch(t -> t.test(context));
    }
}
