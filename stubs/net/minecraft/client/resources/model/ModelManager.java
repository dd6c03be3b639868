// Stand-in for Minecraft's model manager: bakes each item's model from assets/<ns>/models/item/<id>.json
// (following parents among the mod's files; "builtin/entity" marks a custom renderer, "layer0" becomes
// a front and a back quad), then lets NeoForge's ModifyBakingResult change the result.
package net.minecraft.client.resources.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.neoforged.fml.loading.HostLoader;
import net.neoforged.neoforge.client.event.ModelEvent;

import org.joml.Vector3f;

/**
 * Item models and their parents are read as JSON from the class path, not from resource packs, and
 * the textures and display entries of the file nearest the item win; only items get models here,
 * not blocks.
 */
public class ModelManager {
    private static final BakedModel MISSING = new SimpleBakedModel(List.of(), Map.of(), ItemTransforms.NO_TRANSFORMS, false);
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();

    public void bake() {
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            BakedModel model = bake(id.withPath("item/" + id.getPath()));
            if (model != null) models.put(ModelResourceLocation.inventory(id), model);
        }
        HostLoader.postAll(new ModelEvent.ModifyBakingResult(models));
    }

    /**
     * An id with no baked model gives an empty model here, with no quads or transforms, not the
     * game's missing-texture model.
     */
    public BakedModel getModel(ModelResourceLocation id) { return models.getOrDefault(id, MISSING); }

    private static JsonObject read(ResourceLocation id) {
        var in = ModelManager.class.getClassLoader().getResourceAsStream("assets/" + id.getNamespace() + "/models/" + id.getPath() + ".json");
        if (in == null) return null;
        try (var reader = new InputStreamReader(in, StandardCharsets.UTF_8)) { return JsonParser.parseReader(reader).getAsJsonObject(); }
        catch (Exception e) { throw new IllegalStateException("Bad model " + id + ": " + e, e); }
    }

    private static BakedModel bake(ResourceLocation model) {
        JsonObject textures = new JsonObject(), display = new JsonObject();
        boolean custom = false, found = false;
        for (ResourceLocation at = model; at != null; ) {
            custom |= at.getPath().equals("builtin/entity");
            JsonObject json = read(at);
            if (json == null) break;
            found = true;
            inherit(json, "textures", textures);
            inherit(json, "display", display);
            at = json.has("parent") ? ResourceLocation.parse(json.get("parent").getAsString()) : null;
        }
        if (!found) return null;
        Map<ItemDisplayContext, ItemTransforms.Transform> transforms = new EnumMap<>(ItemDisplayContext.class);
        for (ItemDisplayContext context : ItemDisplayContext.values())
            if (display.has(context.getSerializedName())) {
                JsonObject t = display.getAsJsonObject(context.getSerializedName());
                transforms.put(context, new ItemTransforms.Transform(vector(t.get("rotation"), 0), vector(t.get("translation"), 0), vector(t.get("scale"), 1)));
            }
        List<BakedQuad> quads = List.of();
        // Only layer0 is used, as two flat faces; the game's generated item models also use higher
        // layers and add edge faces.
        if (textures.has("layer0")) {
            ResourceLocation layer = ResourceLocation.parse(textures.get("layer0").getAsString());
            // The sprite covers its whole image (UV 0 to 1) instead of a region of a shared atlas
            // as in the game.
            TextureAtlasSprite sprite = new TextureAtlasSprite(layer.withPath("textures/" + layer.getPath() + ".png"), 0, 1, 0, 1);
            quads = List.of(quad(sprite, Direction.SOUTH, 8.5F / 16), quad(sprite, Direction.NORTH, 7.5F / 16));
        }
        return new SimpleBakedModel(quads, Map.of(), new ItemTransforms(transforms), custom);
    }

    /** Adds the model's entries under key that a child model has not set already. */
    private static void inherit(JsonObject json, String key, JsonObject into) {
        if (json.has(key)) json.getAsJsonObject(key).entrySet().forEach(e -> { if (!into.has(e.getKey())) into.add(e.getKey(), e.getValue()); });
    }

    private static Vector3f vector(JsonElement e, float otherwise) {
        if (e == null) return new Vector3f(otherwise);
        JsonArray a = e.getAsJsonArray();
        return new Vector3f(a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat());
    }

    /** The layer as one square facing the given way, at depth z. */
    private static BakedQuad quad(TextureAtlasSprite s, Direction face, float z) {
        float[][] corners = face == Direction.SOUTH ? new float[][]{{0, 1}, {0, 0}, {1, 0}, {1, 1}} : new float[][]{{1, 1}, {1, 0}, {0, 0}, {0, 1}};
        int[] v = new int[32];
        for (int i = 0; i < 4; i++) {
            float x = corners[i][0], y = corners[i][1];
            v[i * 8] = Float.floatToRawIntBits(x);
            v[i * 8 + 1] = Float.floatToRawIntBits(y);
            v[i * 8 + 2] = Float.floatToRawIntBits(z);
            v[i * 8 + 3] = -1;
            v[i * 8 + 4] = Float.floatToRawIntBits(s.getU0() + (s.getU1() - s.getU0()) * x);
            v[i * 8 + 5] = Float.floatToRawIntBits(s.getV0() + (s.getV1() - s.getV0()) * (1 - y));
        }
        return new BakedQuad(v, -1, face, s, true, true);
    }
}
