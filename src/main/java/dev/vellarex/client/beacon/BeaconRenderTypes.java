package dev.vellarex.client.beacon;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.vellarex.VellaRex;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Extends RenderType only to reach its protected state shards. The dark core blends translucently;
 * every other Beacon layer adds its light.
 */
public final class BeaconRenderTypes extends RenderType {
    private static final RenderType DARK = type("dark", TRANSLUCENT_TRANSPARENCY);

    static RenderType darkBeam() { return DARK; }

    static RenderType glow(String name) { return type(name, LIGHTNING_TRANSPARENCY); }

    /** The name doubles as the texture file name, after the beacon_ prefix. */
    static ResourceLocation texture(String name) { return VellaRex.id("textures/effect/beacon_" + name + ".png"); }

    private static RenderType type(String name, RenderStateShard transparency) {
        return create("beacon_" + name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 4096, false, true,
                CompositeState.builder().setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                        .setTextureState(new TextureStateShard(texture(name), true, false))
                        .setLightmapState(LIGHTMAP).setOverlayState(OVERLAY).setOutputState(MAIN_TARGET)
                        .setTransparencyState(transparency).setCullState(NO_CULL)
                        .setWriteMaskState(COLOR_WRITE).createCompositeState(false));
    }

    /**
     * Never called; RenderType has no no-argument constructor.
     */
    private BeaconRenderTypes() { super("unused", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, false, true, () -> {}, () -> {}); }
}
