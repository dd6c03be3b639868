// Stand-in for Minecraft's Registry: id <-> value maps with network ids, host stand-in, not the game's code.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();
    ResourceLocation getKey(T value);
    int getId(T value);
    T byId(int id);
    T get(ResourceLocation id);
    boolean containsKey(ResourceLocation id);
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
