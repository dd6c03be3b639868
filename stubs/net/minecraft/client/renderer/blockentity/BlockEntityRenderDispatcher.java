// Stand-in for Minecraft's BlockEntityRenderDispatcher (the host has no block entities).
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {}
