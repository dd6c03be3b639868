// Stand-in for NeoForge's DeferredHolder: a registry entry that exists once the registry event has run.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) { return new DeferredHolder<>(key); }

    /**
     * Looks the value up in its built-in registry on every call, unlike NeoForge, which binds a
     * holder and keeps it.
     */
    @Override @SuppressWarnings("unchecked")
    public T get() {
        Registry<R> registry = (Registry<R>) BuiltInRegistries.byKey(ResourceKey.createRegistryKey(key.registry()));
        R value = registry == null ? null : registry.get(key.location());
        if (value == null) throw new NullPointerException("Trying to access unbound value: " + key.location());
        return (T) value;
    }

    @Override public R value() { return get(); }
    public ResourceLocation getId() { return key.location(); }
    @Override public boolean is(ResourceKey<R> other) { return key.equals(other); }
    @Override public boolean equals(Object o) { return o instanceof DeferredHolder<?, ?> h && h.key.equals(key); }
    @Override public int hashCode() { return key.hashCode(); }
    @Override public String toString() { return key.location().toString(); }
}
