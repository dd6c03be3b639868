// Stand-in for Minecraft's Holder (a reference to a registry entry), host stand-in, not the game's code.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    default boolean is(ResourceKey<T> key) { return false; }

    default boolean is(TagKey<T> tag) { return false; }

    /** A named entry of a registry; its value is bound when the entry is registered. */
    final class Reference<T> implements Holder<T> {
        private final Registry<T> registry;
        private final ResourceKey<T> key;
        private T value;

        public Reference(Registry<T> registry, ResourceKey<T> key, T value) {
            this.registry = registry;
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }
        @Override public T value() {
            if (value == null) throw new IllegalStateException("Unbound holder " + key);
            return value;
        }
        void bind(T value) { this.value = value; }
        @Override public boolean is(ResourceKey<T> other) { return key.equals(other); }
        @Override public boolean is(TagKey<T> tag) { return registry.isInTag(tag, key.location()); }
        @Override public String toString() { return "Reference{" + key.location() + "}"; }
    }
}
