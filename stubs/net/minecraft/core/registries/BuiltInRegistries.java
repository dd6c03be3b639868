// Stand-in for Minecraft's BuiltInRegistries: the host's registries, looked up by key for DeferredRegister.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> ALL = new LinkedHashMap<>();

    public static final MappedRegistry<Item> ITEM = add(Registries.ITEM);
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = add(Registries.ENTITY_TYPE);
    public static final MappedRegistry<MobEffect> MOB_EFFECT = add(Registries.MOB_EFFECT);
    public static final MappedRegistry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB);
    public static final MappedRegistry<Attribute> ATTRIBUTE = add(Registries.ATTRIBUTE);
    /** Data-driven in the game; the host fills it from the data/ files (see DamageTypes). */
    public static final MappedRegistry<DamageType> DAMAGE_TYPE = add(Registries.DAMAGE_TYPE);

    static { // the host's one vanilla item, a plain stick (e.g. an item that is no artifact)
        ITEM.register(ResourceLocation.withDefaultNamespace("stick"), new Item(new Item.Properties()));
    }

    public static <T> MappedRegistry<T> add(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        ALL.put(key.location(), registry);
        return registry;
    }

    public static Registry<?> byKey(ResourceKey<?> key) { return ALL.get(key.location()); }

    public static Map<ResourceLocation, Registry<?>> all() { return ALL; }

    private BuiltInRegistries() {}
}
