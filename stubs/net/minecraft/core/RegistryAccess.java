// Stand-in for Minecraft's RegistryAccess: looks up the host's registries by key.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/**
 * Searches only built-in registries; the game adds data-driven ones.
 */
public final class RegistryAccess {
    public static final RegistryAccess HOST = new RegistryAccess();

    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        @SuppressWarnings("unchecked") Registry<E> r = (Registry<E>) BuiltInRegistries.byKey(key);
        if (r == null) throw new IllegalStateException("Missing registry " + key.location());
        return r;
    }
}
