// Stand-in for Minecraft's Registry: lookup by id, registration and tags, host stand-in, not the game's code.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    T get(ResourceLocation id);
    Set<ResourceLocation> keySet();
    Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key);
    Holder.Reference<T> register(ResourceLocation id, T value);
    boolean isInTag(TagKey<T> tag, ResourceLocation id);


    static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        @SuppressWarnings("unchecked") Registry<Object> r = (Registry<Object>) registry;
        r.register(id, value);
        return value;
    }
}
