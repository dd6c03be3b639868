/*
 * Defines the render type for the wind horn's ground wave: textured translucent quads in the
 * entity vertex format, blended with the lightning transparency state, drawn without face culling,
 * and writing color but not depth.
 */
package dev.vellarex.client.horn;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.vellarex.VellaRex;

import net.minecraft.client.renderer.RenderType;

public final class WindHornRenderTypes extends RenderType {
    /**
     * The white texture leaves vertex color and alpha to set the look, and NEW_ENTITY matches the
     * color, UV, overlay, light and normal calls made per wave vertex.
     */
    public static final RenderType WAVE = create("wind_horn_wave", DefaultVertexFormat.NEW_ENTITY,
        VertexFormat.Mode.QUADS, 4096, false, true,
        CompositeState.builder().setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
            .setTextureState(new TextureStateShard(VellaRex.id("textures/effect/wind_horn_white.png"), false, false))
            .setLightmapState(LIGHTMAP).setOverlayState(OVERLAY).setOutputState(MAIN_TARGET)
            .setTransparencyState(LIGHTNING_TRANSPARENCY).setCullState(NO_CULL)
            .setWriteMaskState(COLOR_WRITE).createCompositeState(false));

    /**
     * Extending RenderType gives access to its protected create method and state constants; the
     * class is never instantiated.
     */
    private WindHornRenderTypes() { super("unused", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, false, true, () -> {}, () -> {}); }
}
