// Stand-in for NeoForge's RegisterClientExtensionsEvent: client extensions registered per item.
package net.neoforged.neoforge.client.extensions.common;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    private static final Map<Item, IClientItemExtensions> ITEMS = new LinkedHashMap<>();

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items)
            if (ITEMS.putIfAbsent(item, extensions) != null) throw new IllegalStateException("Client extensions for " + item + " registered twice");
    }

    static IClientItemExtensions of(Item item) { return ITEMS.getOrDefault(item, IClientItemExtensions.DEFAULT); }

    public static String items() { return ITEMS.keySet().stream().map(i -> String.valueOf(BuiltInRegistries.ITEM.getKey(i))).toList().toString(); }
}
