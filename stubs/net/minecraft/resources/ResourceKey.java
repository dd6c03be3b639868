// Stand-in for Minecraft's ResourceKey (a registry name plus an entry id), written for the host stand-in.
package net.minecraft.resources;

import java.util.Objects;

public final class ResourceKey<T> {
    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends net.minecraft.core.Registry<T>> registry, ResourceLocation location) {
        return new ResourceKey<>(registry.location, location);
    }

    public static <T> ResourceKey<net.minecraft.core.Registry<T>> createRegistryKey(ResourceLocation location) {
        return new ResourceKey<>(ResourceLocation.withDefaultNamespace("root"), location);
    }

    public ResourceLocation location() { return location; }
    public ResourceLocation registry() { return registry; }

    /**
     * Keys are not interned as in the game, so equality compares registry and location rather than
     * identity.
     */
    @Override public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && k.registry.equals(registry) && k.location.equals(location);
    }
    @Override public int hashCode() { return Objects.hash(registry, location); }
    @Override public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
}
