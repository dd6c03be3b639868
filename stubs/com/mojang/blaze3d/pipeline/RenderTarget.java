// Stand-in for Blaze3D's RenderTarget: a framebuffer id with colour and depth texture ids and a size.
package com.mojang.blaze3d.pipeline;

import org.lwjgl.opengl.GL30;

public class RenderTarget {
    private static int textures;
    public int width, height;
    public final int frameBufferId;
    private final int colorTexture = ++textures, depthTexture = ++textures;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        frameBufferId = GL30.genFramebuffer();
    }

    public void bindWrite(boolean setViewport) { GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, frameBufferId); }
    public int getColorTextureId() { return colorTexture; }
    public int getDepthTextureId() { return depthTexture; }
}
