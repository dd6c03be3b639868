// Stand-in for Minecraft's LootContext: what loot conditions read while a table is rolled (host stand-in, not the game's code).
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;

import java.util.Random;

public final class LootContext {
    private final ResourceLocation queriedLootTableId;
    private final Random random;

    public LootContext(ResourceLocation queriedLootTableId, Random random) {
        this.queriedLootTableId = queriedLootTableId;
        this.random = random;
    }

    public ResourceLocation getQueriedLootTableId() { return queriedLootTableId; }
    public Random getRandom() { return random; }
}
