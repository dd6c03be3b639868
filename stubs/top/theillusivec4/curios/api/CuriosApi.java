// Stand-in for the Curios API (optional mod): slot types and the entities that get them are read from
// the data/<ns>/curios/slots and curios/entities files on the classpath, as Curios does; validators
// are predicates registered by id.
package top.theillusivec4.curios.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosApi {
    private static final Map<ResourceLocation, Predicate<SlotResult>> PREDICATES = new LinkedHashMap<>();
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();
    private static Map<String, JsonObject> slots;
    private static List<JsonObject> entities;

    public static void registerCurioPredicate(ResourceLocation id, Predicate<SlotResult> predicate) { PREDICATES.put(id, predicate); }

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        load();
        String type = String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
        Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();
        for (JsonObject file : entities) {
            boolean applies = false;
            for (JsonElement e : file.getAsJsonArray("entities")) applies |= ResourceLocation.parse(e.getAsString()).toString().equals(type);
            if (!applies) continue;
            for (JsonElement s : file.getAsJsonArray("slots")) {
                JsonObject slot = slots.get(s.getAsString());
                // Only "size" is read from a slot file here, while Curios also applies its other
                // slot fields, such as the operation and cosmetic settings.
                if (slot != null) curios.put(s.getAsString(), new ICurioStacksHandler(new IDynamicStackHandler(slot.has("size") ? slot.get("size").getAsInt() : 1)));
            }
        }
        if (curios.isEmpty()) return Optional.empty();
        return Optional.of(INVENTORIES.computeIfAbsent(entity, e -> new ICuriosItemHandler(curios)));
    }

    /** Whether a stack may go into a slot: one of the validators the slot names must accept it. */
    public static boolean testCurioPredicates(String identifier, SlotResult result) {
        load();
        JsonObject slot = slots.get(identifier);
        if (slot == null) return false;
        if (!slot.has("validators")) return PREDICATES.getOrDefault(ResourceLocation.fromNamespaceAndPath("curios", "tag"), r -> false).test(result);
        for (JsonElement v : slot.getAsJsonArray("validators")) {
            Predicate<SlotResult> p = PREDICATES.get(ResourceLocation.parse(v.getAsString()));
            if (p != null && p.test(result)) return true;
        }
        return false;
    }

    /** Puts a stack in a slot if the slot's validators accept it (the host's equip command). */
    public static boolean equip(LivingEntity entity, String identifier, int index, ItemStack stack) {
        Optional<ICurioStacksHandler> handler = getCuriosInventory(entity).flatMap(i -> i.getStacksHandler(identifier));
        if (handler.isEmpty() || index < 0 || index >= handler.get().getStacks().getSlots()) return false;
        if (!testCurioPredicates(identifier, new SlotResult(stack))) return false;
        handler.get().getStacks().setStackInSlot(index, stack);
        return true;
    }

    /** Curios' sync to the client: the entity's client copy gets a copy of each curio stack that changed. */
    public static void sync(LivingEntity entity, LivingEntity clientCopy) {
        getCuriosInventory(entity).ifPresent(from -> getCuriosInventory(clientCopy).ifPresent(to -> from.curios().forEach((id, h) -> {
            IDynamicStackHandler server = h.getStacks(), client = to.curios().get(id).getStacks();
            for (int i = 0; i < server.getSlots(); i++) {
                ItemStack s = server.getStackInSlot(i), c = client.getStackInSlot(i);
                if (s.getItem() != c.getItem() || s.getCount() != c.getCount()) client.setStackInSlot(i, s.copy());
            }
        })));
    }

    private static synchronized void load() {
        if (slots != null) return;
        slots = new LinkedHashMap<>();
        entities = new ArrayList<>();
        try {
            Enumeration<URL> roots = CuriosApi.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                // Only classpath directories are read, so data inside jar files is skipped,
                // whereas Curios loads slot and entity files from every data pack through the
                // game's resource reloading.
                if (!"file".equals(root.getProtocol())) continue;
                try (Stream<Path> files = Files.walk(Path.of(root.toURI()))) {
                    for (Path f : files.filter(p -> p.toString().endsWith(".json") && p.getParent().getParent() != null
                            && p.getParent().getParent().getFileName().toString().equals("curios")).toList()) {
                        JsonObject json = JsonParser.parseReader(new InputStreamReader(Files.newInputStream(f), StandardCharsets.UTF_8)).getAsJsonObject();
                        String kind = f.getParent().getFileName().toString();
                        if (kind.equals("slots")) slots.put(f.getFileName().toString().replace(".json", ""), json);
                        else if (kind.equals("entities")) entities.add(json);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read curios data: " + e.getMessage(), e);
        }
    }

    private CuriosApi() {}
}
