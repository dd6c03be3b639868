// Stand-in for NeoForge's RegisterItemDecorationsEvent: decorators per item, run when a slot draws the item.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.IItemDecorator;

public class RegisterItemDecorationsEvent extends Event implements IModBusEvent {
    /**
     * Static here, so every instance of the event shares one map, while NeoForge's event writes
     * into a map handed to its constructor.
     */
    private static final Map<Item, List<IItemDecorator>> DECORATORS = new HashMap<>();

    public void register(Item item, IItemDecorator decorator) { DECORATORS.computeIfAbsent(item, k -> new ArrayList<>()).add(decorator); }

    public static List<IItemDecorator> decorators(Item item) { return DECORATORS.getOrDefault(item, List.of()); }
    public static int count() { return DECORATORS.size(); }
}
