// Stand-in for Blaze3D's GlStateManager: framebuffer ids and bindings, kept in the host's GL state.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL30;

public final class GlStateManager {
    public static int glGenFramebuffers() { return GL30.genFramebuffer(); }
    public static void _glBindFramebuffer(int target, int framebuffer) { GL30.glBindFramebuffer(target, framebuffer); }
    public static void _glDeleteFramebuffers(int framebuffer) { GL30.glDeleteFramebuffers(framebuffer); }

    private GlStateManager() {}
}
