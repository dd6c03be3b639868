package dev.vellarex.client.casting;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.vellarex.VellaRex;

import net.minecraft.client.renderer.RenderType;

/**
 * Extends RenderType only to reach its protected create method and state shards. Every layer adds
 * its light; glow textures are blurred, crisp ones are not.
 */
public final class CastingRenderTypes extends RenderType {
    static RenderType glow(String name) { return type(name, true); }

    static RenderType crisp(String name) { return type(name, false); }

    /** The name doubles as the texture file name, after the casting_ prefix. */
    private static RenderType type(String name, boolean blur) {
        return create("casting_" + name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 4096, false, true,
                CompositeState.builder().setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                        .setTextureState(new TextureStateShard(VellaRex.id("textures/effect/casting_" + name + ".png"), blur, false))
                        .setLightmapState(LIGHTMAP).setOverlayState(OVERLAY).setOutputState(MAIN_TARGET)
                        .setTransparencyState(LIGHTNING_TRANSPARENCY).setCullState(NO_CULL)
                        .setWriteMaskState(COLOR_WRITE).createCompositeState(false));
    }

    /**
     * Never called; RenderType has no no-argument constructor.
     */
    private CastingRenderTypes() { super("unused", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, false, true, () -> {}, () -> {}); }
}
