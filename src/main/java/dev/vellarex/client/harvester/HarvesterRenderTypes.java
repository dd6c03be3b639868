/*
 * Builds the Harvester's two effect render types from one recipe: the entity translucent shader,
 * lightmap and overlay, blending over what lies behind, both faces drawn, and colour written
 * without depth, so these translucent layers never hide one another by depth.
 */
package dev.vellarex.client.harvester;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.vellarex.VellaRex;

import net.minecraft.client.renderer.RenderType;

public final class HarvesterRenderTypes extends RenderType {
    /**
     * The haze dome: plain white texels tinted per vertex, translucent, seen from inside and out.
     */
    public static final RenderType DOME = type("harvester_white", false);
    /**
     * The soul face sprite on the flight billboards.
     */
    public static final RenderType FACE = type("harvester_face", true);

    /**
     * The texture name serves as the render type's name and as the file under textures/effect;
     * blur is true for the face sprite and false for the flat dome.
     */
    private static RenderType type(String texture, boolean blur) {
        // A 65536-byte buffer, sixteen times the 4096 of the Beacon and casting types, holds many
        // more quads per batch.
        return create(texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 65536, false, true,
                CompositeState.builder().setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                        .setTextureState(new TextureStateShard(VellaRex.id("textures/effect/" + texture + ".png"), blur, false))
                        .setLightmapState(LIGHTMAP).setOverlayState(OVERLAY).setOutputState(MAIN_TARGET)
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY).setCullState(NO_CULL)
                        .setWriteMaskState(COLOR_WRITE).createCompositeState(false));
    }

    private HarvesterRenderTypes() { super("unused", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, false, true, () -> {}, () -> {}); }
}
