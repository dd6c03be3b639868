// Stand-in for Minecraft's TextureManager: one texture object per location (filters are set but not kept).
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public AbstractTexture getTexture(ResourceLocation location) { return textures.computeIfAbsent(location, k -> new AbstractTexture()); }
    public void bindForSetup(ResourceLocation location) { getTexture(location); }

    public static class AbstractTexture {
        public void setFilter(boolean blur, boolean mipmap) {}
    }
}
