// Stand-in for Minecraft's MappedRegistry: an ordered registry; tags read from the data/ files on the classpath.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Tags are read lazily from data/ JSON on the class path and cached on first query, where the game
 * binds them from data packs on reload.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new HashMap<>();
    private final List<T> byId = new ArrayList<>();
    private final Map<ResourceLocation, Set<ResourceLocation>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }
    public ResourceLocation getKey(T value) { return byValue.get(value); }
    public int getId(T value) { return byId.indexOf(value); }
    public T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id) : null; }
    @Override public T get(ResourceLocation id) {
        Holder.Reference<T> ref = byLocation.get(id);
        return ref == null ? null : ref.value();
    }
    public boolean containsKey(ResourceLocation id) { return byLocation.containsKey(id); }
    @Override public Set<ResourceLocation> keySet() { return byLocation.keySet(); }
    @Override public Iterator<T> iterator() { return List.copyOf(byId).iterator(); }

    @Override public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> entry) {
        Holder.Reference<T> ref = byLocation.get(entry.location());
        if (ref == null) throw new IllegalStateException("Missing key in " + key.location() + ": " + entry.location());
        return ref;
    }

    /** A holder that is bound when the entry is registered, for constants made before registration. */
    public Holder.Reference<T> reference(ResourceLocation id) {
        return byLocation.computeIfAbsent(id, l -> new Holder.Reference<>(this, ResourceKey.create(key, l), null));
    }

    @Override public Holder.Reference<T> register(ResourceLocation id, T value) {
        if (byValue.containsKey(value) || (byLocation.containsKey(id) && byValue.containsValue(id)))
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        Holder.Reference<T> ref = reference(id);
        ref.bind(value);
        byValue.put(value, id);
        byId.add(value);
        return ref;
    }

    /**
     * Listed ids are taken as they stand, and "required" is not read; the game fails a tag whose
     * required entry is not registered.
     */
    @Override public boolean isInTag(TagKey<T> tag, ResourceLocation id) {
        return tags.computeIfAbsent(tag.location(), this::loadTag).contains(id);
    }

    private Set<ResourceLocation> loadTag(ResourceLocation tag) {
        Set<ResourceLocation> out = new HashSet<>();
        String path = "data/" + tag.getNamespace() + "/tags/" + key.location().getPath() + "/" + tag.getPath() + ".json";
        try (InputStream in = MappedRegistry.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return out;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement e : json.getAsJsonArray("values")) {
                String v = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                if (v.startsWith("#")) out.addAll(loadTag(ResourceLocation.parse(v.substring(1))));
                else out.add(ResourceLocation.parse(v));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad tag file " + path + ": " + e.getMessage(), e);
        }
        return out;
    }
}
