// Stand-in for Minecraft's RenderStateShard: named render states; texture and shader states keep what they name.
package net.minecraft.client.renderer;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected final String name;
    private final Runnable setup, clear;

    public RenderStateShard(String name, Runnable setup, Runnable clear) { this.name = name; this.setup = setup; this.clear = clear; }
    RenderStateShard(String name) { this(name, () -> {}, () -> {}); }

    public void setupRenderState() { setup.run(); }
    public void clearRenderState() { clear.run(); }
    @Override public String toString() { return name; }

    /**
     * These shards do nothing on setup or clear, while Minecraft's set blending, culling and write
     * masks.
     */
    private static RenderStateShard state(String name) { return new RenderStateShard(name) {}; }

    protected static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_SHADER = ShaderStateShard.builtIn("rendertype_entity_translucent"),
            RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER = ShaderStateShard.builtIn("rendertype_entity_translucent_emissive"),
            RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER = ShaderStateShard.builtIn("rendertype_entity_cutout_no_cull"),
            RENDERTYPE_ENTITY_SOLID_SHADER = ShaderStateShard.builtIn("rendertype_entity_solid"),
            RENDERTYPE_EYES_SHADER = ShaderStateShard.builtIn("rendertype_eyes"), RENDERTYPE_GUI_OVERLAY_SHADER = ShaderStateShard.builtIn("rendertype_gui_overlay");
    protected static final RenderStateShard NO_TRANSPARENCY = state("no_transparency"), TRANSLUCENT_TRANSPARENCY = state("translucent_transparency"),
            LIGHTNING_TRANSPARENCY = state("lightning_transparency"), NO_CULL = state("no_cull"), CULL = state("cull"),
            COLOR_WRITE = state("color_write"), COLOR_DEPTH_WRITE = state("color_depth_write"), LIGHTMAP = state("lightmap"),
            OVERLAY = state("overlay"), MAIN_TARGET = state("main_target");

    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        /**
         * Blur and mipmap are ignored and setup binds nothing, unlike Minecraft, which binds the
         * texture.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture");
            this.texture = texture;
        }

        public ResourceLocation texture() { return texture; }
    }

    public static class ShaderStateShard extends RenderStateShard {
        private final Supplier<ShaderInstance> shader;

        /**
         * Setup does not make the shader current, as Minecraft's does.
         */
        public ShaderStateShard(Supplier<ShaderInstance> shader) { super("shader"); this.shader = shader; }

        static ShaderStateShard builtIn(String name) { ShaderInstance s = new ShaderInstance(name); return new ShaderStateShard(() -> s); }

        /** The shader the supplier hands out at draw time (null before it was registered). */
        public ShaderInstance shader() { return shader.get(); }
    }
}
