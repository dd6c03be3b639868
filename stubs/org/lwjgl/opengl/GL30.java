// Stand-in for LWJGL's GL30: framebuffer bindings, attachments and status kept as plain host state.
package org.lwjgl.opengl;

import java.util.HashMap;
import java.util.Map;

public class GL30 extends GL11 {
    public static final int GL_FRAMEBUFFER = 0x8D40, GL_READ_FRAMEBUFFER = 0x8CA8, GL_DRAW_FRAMEBUFFER = 0x8CA9,
            GL_DRAW_FRAMEBUFFER_BINDING = 0x8CA6, GL_READ_FRAMEBUFFER_BINDING = 0x8CAA, GL_COLOR_ATTACHMENT0 = 0x8CE0,
            GL_DEPTH_ATTACHMENT = 0x8D00, GL_FRAMEBUFFER_COMPLETE = 0x8CD5, GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT = 0x8CD7;
    private static int draw, read, next;
    private static final Map<Integer, Map<Integer, Integer>> ATTACHMENTS = new HashMap<>();

    public static int genFramebuffer() { return ++next; }
    public static void glDeleteFramebuffers(int framebuffer) { ATTACHMENTS.remove(framebuffer); }

    public static void glBindFramebuffer(int target, int framebuffer) {
        if (target != GL_READ_FRAMEBUFFER) draw = framebuffer;
        if (target != GL_DRAW_FRAMEBUFFER) read = framebuffer;
    }

    /**
     * Names other than the two framebuffer bindings give 0 here, unlike OpenGL.
     */
    public static int glGetInteger(int name) {
        return switch (name) {
            case GL_DRAW_FRAMEBUFFER_BINDING -> draw;
            case GL_READ_FRAMEBUFFER_BINDING -> read;
            default -> 0;
        };
    }

    public static void glFramebufferTexture2D(int target, int attachment, int textureTarget, int texture, int level) {
        ATTACHMENTS.computeIfAbsent(target == GL_READ_FRAMEBUFFER ? read : draw, k -> new HashMap<>()).put(attachment, texture);
    }

    /** Complete once a colour texture is attached to the bound framebuffer. */
    public static int glCheckFramebufferStatus(int target) {
        // Only checks that colour attachment 0 is set, while OpenGL also checks each attachment
        // for completeness.
        Map<Integer, Integer> a = ATTACHMENTS.get(target == GL_READ_FRAMEBUFFER ? read : draw);
        return a != null && a.containsKey(GL_COLOR_ATTACHMENT0) ? GL_FRAMEBUFFER_COMPLETE : GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT;
    }
}
