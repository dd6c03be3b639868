/*
 * Defines two soul render types that share the entity translucent shader, lightmap, overlay,
 * double-sided drawing and colour-only writes, and differ in blending and filtering. GLOW adds its
 * light with an unfiltered texture, while CORE blends translucently with a filtered one, so only
 * CORE can darken what it covers.
 */
package dev.vellarex.client.souls;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.vellarex.VellaRex;

import net.minecraft.client.renderer.RenderType;

/**
 * Extends RenderType only to reach its protected create method and state shards.
 */
public final class SoulRenderTypes extends RenderType {
    /**
     * Glow discs: white texels tinted per vertex, their light added.
     */
    public static final RenderType GLOW = create("soul_glow", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 65536, false, true,
            CompositeState.builder().setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                    .setTextureState(new TextureStateShard(VellaRex.id("textures/effect/soul_glow.png"), false, false))
                    .setLightmapState(LIGHTMAP).setOverlayState(OVERLAY).setOutputState(MAIN_TARGET)
                    .setTransparencyState(LIGHTNING_TRANSPARENCY).setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE).createCompositeState(false));
    /**
     * The soul core sprite, blended over the glow.
     */
    public static final RenderType CORE = create("soul_core", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 4096, false, true,
            CompositeState.builder().setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                    .setTextureState(new TextureStateShard(VellaRex.id("textures/effect/soul_core.png"), true, false))
                    .setLightmapState(LIGHTMAP).setOverlayState(OVERLAY).setOutputState(MAIN_TARGET)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY).setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE).createCompositeState(false));

    /**
     * The constructor is private and called nowhere here, so the class serves only as a holder for
     * GLOW and CORE.
     */
    private SoulRenderTypes() { super("unused", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, false, true, () -> {}, () -> {}); }
}
