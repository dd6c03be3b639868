/*
 * Defines the glass render types. LIGHT uses a fixed white texture, while SOFT and GROUND come
 * from soft, whose name is also the texture path and which turns blur on. All of them use the eyes
 * shader, lightning transparency and no culling, and they write only colour, not depth.
 */
package dev.vellarex.client.shielding;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.vellarex.VellaRex;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

final class ShieldGlassRenderType extends RenderType {
    /**
     * Only exists so the class can reach RenderType's protected create and state shards; the
     * constructor is private and never called here.
     */
    private ShieldGlassRenderType(){super("shield_unused",DefaultVertexFormat.NEW_ENTITY,VertexFormat.Mode.QUADS,1536,false,true,()->{},()->{});}
    static final RenderType LIGHT=create("shield_glass_light",DefaultVertexFormat.NEW_ENTITY,VertexFormat.Mode.QUADS,65536,false,false,
        RenderType.CompositeState.builder().setShaderState(RenderType.RENDERTYPE_EYES_SHADER).setTextureState(new RenderStateShard.TextureStateShard(VellaRex.id("textures/effect/shield_white.png"),false,false)).setTransparencyState(RenderType.LIGHTNING_TRANSPARENCY).setCullState(RenderType.NO_CULL).setWriteMaskState(RenderType.COLOR_WRITE).createCompositeState(false));
    static final RenderType SOFT=soft("shield_vein_soft"), GROUND=soft("shield_ground_soft");
    private static RenderType soft(String texture){return create(texture,DefaultVertexFormat.NEW_ENTITY,VertexFormat.Mode.QUADS,65536,false,false,
        RenderType.CompositeState.builder().setShaderState(RenderType.RENDERTYPE_EYES_SHADER).setTextureState(new RenderStateShard.TextureStateShard(VellaRex.id("textures/effect/"+texture+".png"),true,false)).setTransparencyState(RenderType.LIGHTNING_TRANSPARENCY).setCullState(RenderType.NO_CULL).setWriteMaskState(RenderType.COLOR_WRITE).createCompositeState(false));}
}
