// Stand-in for Minecraft's RenderType: a named vertex format and mode with a composite of states. The
// entity types are made once per texture, so each texture's type is one object.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> MADE = new HashMap<>();

    /**
     * This stub drops the format, mode, buffer size and the crumbling and sort flags, which
     * Minecraft keeps and uses when drawing.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, setup, clear);
    }

    public Optional<ResourceLocation> texture() { return Optional.empty(); }
    /** The shader state, when the type names one. */
    public Optional<ShaderStateShard> shaderState() { return Optional.empty(); }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                             boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    private static RenderType entity(String name, ShaderStateShard shader, RenderStateShard transparency, RenderStateShard cull,
                                     RenderStateShard write, ResourceLocation texture) {
        return MADE.computeIfAbsent(name + "|" + texture, k -> create(name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, true,
                CompositeState.builder().setShaderState(shader).setTextureState(new TextureStateShard(texture, false, false))
                        .setTransparencyState(transparency).setCullState(cull).setWriteMaskState(write).setLightmapState(LIGHTMAP)
                        .setOverlayState(OVERLAY).createCompositeState(true)));
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return entity("entity_translucent_emissive", RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER, TRANSLUCENT_TRANSPARENCY, NO_CULL, COLOR_WRITE, texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return entity("entity_translucent", RENDERTYPE_ENTITY_TRANSLUCENT_SHADER, TRANSLUCENT_TRANSPARENCY, NO_CULL, COLOR_DEPTH_WRITE, texture);
    }

    public static RenderType entityTranslucentCull(ResourceLocation texture) {
        return entity("entity_translucent_cull", RENDERTYPE_ENTITY_TRANSLUCENT_SHADER, TRANSLUCENT_TRANSPARENCY, CULL, COLOR_DEPTH_WRITE, texture);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return entity("entity_cutout_no_cull", RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER, NO_TRANSPARENCY, NO_CULL, COLOR_DEPTH_WRITE, texture);
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return entity("entity_solid", RENDERTYPE_ENTITY_SOLID_SHADER, NO_TRANSPARENCY, CULL, COLOR_DEPTH_WRITE, texture);
    }

    public static RenderType guiOverlay() {
        return MADE.computeIfAbsent("gui_overlay", k -> create(k, DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536, false, false,
                CompositeState.builder().setShaderState(RENDERTYPE_GUI_OVERLAY_SHADER).setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setWriteMaskState(COLOR_WRITE).createCompositeState(false)));
    }

    public static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int size, boolean crumbling, boolean sort, CompositeState state) {
            super(name, format, mode, size, crumbling, sort, () -> state.shards.forEach(RenderStateShard::setupRenderState),
                    () -> state.shards.forEach(RenderStateShard::clearRenderState));
            this.state = state;
        }

        @Override public Optional<ResourceLocation> texture() {
            return state.shards.stream().filter(s -> s instanceof TextureStateShard).map(s -> ((TextureStateShard) s).texture()).findFirst();
        }

        @Override public Optional<ShaderStateShard> shaderState() {
            return state.shards.stream().filter(s -> s instanceof ShaderStateShard).map(s -> (ShaderStateShard) s).findFirst();
        }

        /**
         * Minecraft prints RenderType[name:state] with the whole state, while this stub prints
         * only the name and texture.
         */
        @Override public String toString() { return name + texture().map(t -> "(" + t + ")").orElse(""); }
    }

    public static final class CompositeState {
        private final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) { this.shards = shards; }

        public static Builder builder() { return new Builder(); }

        public static final class Builder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            /**
             * Each call appends here, so setting a state twice keeps both and unset states are
             * absent, while Minecraft's builder holds one of each and fills in defaults.
             */
            private Builder add(RenderStateShard shard) { shards.add(shard); return this; }
            public Builder setShaderState(ShaderStateShard s) { return add(s); }
            public Builder setTextureState(TextureStateShard s) { return add(s); }
            public Builder setTransparencyState(RenderStateShard s) { return add(s); }
            public Builder setCullState(RenderStateShard s) { return add(s); }
            public Builder setWriteMaskState(RenderStateShard s) { return add(s); }
            public Builder setLightmapState(RenderStateShard s) { return add(s); }
            public Builder setOverlayState(RenderStateShard s) { return add(s); }
            public Builder setOutputState(RenderStateShard s) { return add(s); }
            /**
             * The outline flag is ignored here, while Minecraft uses it to decide whether the type
             * draws an outline.
             */
            public CompositeState createCompositeState(boolean outline) { return new CompositeState(List.copyOf(shards)); }
        }
    }
}
