// Stand-in for NeoForge's loot modifier loading: reads the global list and each modifier file from data/ (host stand-in, not the loader's code).
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Reads the global list and each modifier file as class path resources through the given
 * ClassLoader into static lists, unlike NeoForge, whose LootModifierManager is a reload listener
 * that reads data packs through the resource manager. Each problem here is added to the error list
 * and printed to standard error, and loading goes on with the next file.
 */
public final class LootModifierManager {
    private static final String GLOBAL = "data/neoforge/loot_modifiers/global_loot_modifiers.json";
    private static final List<IGlobalLootModifier> MODIFIERS = new ArrayList<>();
    private static final List<String> ERRORS = new ArrayList<>();

    private LootModifierManager() {}

    /** Replaces the loaded modifiers with those listed in every global_loot_modifiers.json on the class path, in order. */
    public static void load(ClassLoader loader, Function<ResourceLocation, MapCodec<? extends IGlobalLootModifier>> codecLookup) {
        MODIFIERS.clear();
        ERRORS.clear();
        Set<ResourceLocation> entries = new LinkedHashSet<>();
        try {
            for (Enumeration<URL> urls = loader.getResources(GLOBAL); urls.hasMoreElements(); ) {
                URL url = urls.nextElement();
                try {
                    JsonObject global = read(url).getAsJsonObject();
                    if (global.has("replace") && global.get("replace").getAsBoolean()) entries.clear();
                    for (JsonElement entry : global.getAsJsonArray("entries")) {
                        ResourceLocation id = ResourceLocation.tryParse(entry.getAsString());
                        if (id == null) error(url + ": bad entry " + entry); else entries.add(id);
                    }
                } catch (RuntimeException | IOException e) {
                    error(url + ": " + e.getMessage());
                }
            }
        } catch (IOException e) {
            error(GLOBAL + ": " + e.getMessage());
        }
        for (ResourceLocation id : entries) {
            String file = "data/" + id.getNamespace() + "/loot_modifiers/" + id.getPath() + ".json";
            URL url = loader.getResource(file);
            if (url == null) { error(file + ": missing (listed as " + id + ")"); continue; }
            try {
                JsonObject json = read(url).getAsJsonObject();
                ResourceLocation type = ResourceLocation.tryParse(json.has("type") ? json.get("type").getAsString() : "");
                MapCodec<? extends IGlobalLootModifier> codec = type == null ? null : codecLookup.apply(type);
                if (codec == null) { error(file + ": unknown loot modifier type " + json.get("type")); continue; }
                DataResult<? extends IGlobalLootModifier> result = codec.decode(json);
                if (result.isError()) error(file + ": " + result.errorMessage().orElseThrow());
                else MODIFIERS.add(result.getOrThrow());
            } catch (RuntimeException | IOException e) {
                error(file + ": " + e.getMessage());
            }
        }
    }

    /** Runs every loaded modifier over the rolled loot, in the order they were listed. */
    public static ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> loot, LootContext context) {
        for (IGlobalLootModifier modifier : MODIFIERS) loot = modifier.apply(loot, context);
        return loot;
    }

    public static List<IGlobalLootModifier> modifiers() { return Collections.unmodifiableList(MODIFIERS); }
    public static List<String> errors() { return Collections.unmodifiableList(ERRORS); }

    private static JsonElement read(URL url) throws IOException {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private static void error(String message) {
        ERRORS.add(message);
        System.err.println("[loot modifiers] " + message);
    }
}
