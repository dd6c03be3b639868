/*
 * Registers the shader used by the lightning effects and defines the two render types that draw
 * with it. On the client mod bus, the shader-registration event loads the shader and stores it in
 * a static field. Both render types read that field through a supplier at draw time, so they can
 * be created before the shader exists. DUST blends translucently while ARC uses lightning
 * blending; both draw untextured-culling quads with position, texture and colour, and write colour
 * but not depth.
 */
package dev.vellarex.client.lightning;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.vellarex.VellaRex;

import java.io.IOException;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

@EventBusSubscriber(modid = "dungeons_totems", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class LightningRenderTypes extends RenderType {
	private static ShaderInstance shader;
	/**
	 * The shader field is declared first and is read lazily, so it is only needed once drawing
	 * starts.
	 */
	public static final RenderType DUST = layer("lightning_smoke", false), ARC = layer("lightning_arc", true);

	@SubscribeEvent
	public static void shaders(RegisterShadersEvent event) throws IOException {
		event.registerShader(new ShaderInstance(event.getResourceProvider(), VellaRex.id("lightning_soft"), DefaultVertexFormat.POSITION_TEX_COLOR), value -> shader = value);
	}

	private static RenderType layer(String texture, boolean additive) {
		// The arguments are the 32768-byte buffer, no crumbling, and sorting on upload; the
		// texture is blurred with no mipmaps, and the composite state has no outline.
		return RenderType.create(texture, DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS, 32768, false, true,
				RenderType.CompositeState.builder()
						.setShaderState(new RenderStateShard.ShaderStateShard(() -> shader))
						.setTextureState(new RenderStateShard.TextureStateShard(VellaRex.id("textures/effect/" + texture + ".png"), true, false))
						.setTransparencyState(additive ? LIGHTNING_TRANSPARENCY : TRANSLUCENT_TRANSPARENCY)
						.setCullState(NO_CULL).setWriteMaskState(COLOR_WRITE).setOutputState(MAIN_TARGET)
						.createCompositeState(false));
	}

	/**
	 * Extending RenderType gives this class access to protected states such as
	 * LIGHTNING_TRANSPARENCY and NO_CULL; the constructor exists only to satisfy the superclass,
	 * using empty setup and clear actions.
	 */
	private LightningRenderTypes() {
		super("unused", DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS, 256, false, true, () -> {
		}, () -> {
		});
	}
}
