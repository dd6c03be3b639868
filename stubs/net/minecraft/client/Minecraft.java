// Stand-in for Minecraft's client: the player and level the host hands it, options, the renderers and
// managers the mod reads, and the client's part of loading (NeoForge's client mod-bus events).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.util.stream.Collectors;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.HostLog;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.HostLoader;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final Window window = new Window();
    private final RenderTarget mainTarget = new RenderTarget(window.getWidth(), window.getHeight());
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final ModelManager modelManager = new ModelManager();
    private final ItemRenderer itemRenderer = new ItemRenderer(modelManager);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final ClientPacketListener connection = new ClientPacketListener();

    public static Minecraft getInstance() { return INSTANCE; }

    /** The client's loading, after the common part: setup, keys, item extensions and decorations, shaders, models, renderers and layers. */
    public void load() {
        HostLoader.postAll(new FMLClientSetupEvent());
        HostLoader.postAll(new RegisterKeyMappingsEvent(options));
        HostLoader.postAll(new RegisterClientExtensionsEvent());
        HostLoader.postAll(new RegisterItemDecorationsEvent());
        RegisterShadersEvent shaders = new RegisterShadersEvent(ResourceProvider.ASSETS);
        HostLoader.postAll(shaders);
        modelManager.bake();
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        HostLoader.postAll(renderers);
        EntityRenderers.create(entityRenderDispatcher, new EntityRendererProvider.Context(entityRenderDispatcher, itemRenderer), renderers.providers());
        HostLoader.postAll(new EntityRenderersEvent.AddLayers(entityRenderDispatcher));
        HostLog.line("client", "entity renderers: " + renderers.providers().entrySet().stream()
                .map(e -> e.getKey() + " " + entityRenderDispatcher.renderers.get(e.getKey()).getClass().getSimpleName()).collect(Collectors.joining(", ")));
        HostLog.line("client", "shaders: " + String.join(", ", shaders.registered()) + "; key mappings: " + options.keyMappings.size()
                + "; item extensions: " + RegisterClientExtensionsEvent.items() + "; items with decorations: " + RegisterItemDecorationsEvent.count());
    }

    public void setLevel(ClientLevel level, LocalPlayer player) { this.level = level; this.player = player; }

    public DeltaTracker.Timer getTimer() { return timer; }
    /**
     * This stub always returns the player, while Minecraft returns the entity the view is on,
     * which can be another entity, as when spectating.
     */
    public Entity getCameraEntity() { return player; }
    /**
     * This stub always returns false, while Minecraft reports true while a singleplayer game is
     * paused, such as with the pause menu open.
     */
    public boolean isPaused() { return false; }
    /**
     * This stub always returns true, whatever the window's focus.
     */
    public boolean isWindowActive() { return true; }
    /**
     * This stub always returns true, while Minecraft gives false when connected to a multiplayer
     * server.
     */
    public boolean hasSingleplayerServer() { return true; }
    public ClientPacketListener getConnection() { return player == null ? null : connection; }
    public Window getWindow() { return window; }
    public RenderTarget getMainRenderTarget() { return mainTarget; }
    public TextureManager getTextureManager() { return textureManager; }
    public SoundManager getSoundManager() { return soundManager; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }
    public EntityModelSet getEntityModels() { return entityModels; }
}
