// Stand-in for Minecraft's ShaderInstance: reads a core shader's JSON and its vertex and fragment
// programs through the resource provider (failing as the game does when one is missing); built-in
// shaders are known by name.
package net.minecraft.client.renderer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final String name;

    ShaderInstance(String builtIn) { name = builtIn; }

    public ShaderInstance(ResourceProvider resources, ResourceLocation id, VertexFormat format) throws IOException {
        this.name = id.toString();
        JsonObject json;
        try (InputStream in = resources.open(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/core/" + id.getPath() + ".json"))) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        program(resources, json.get("vertex").getAsString(), ".vsh");
        program(resources, json.get("fragment").getAsString(), ".fsh");
    }

    private static void program(ResourceProvider resources, String name, String suffix) throws IOException {
        ResourceLocation id = ResourceLocation.parse(name);
        try (InputStream in = resources.open(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/core/" + id.getPath() + suffix))) {
            if (in.readAllBytes().length == 0) throw new IOException("Empty shader program " + id + suffix);
        }
    }

    public String getName() { return name; }
}
