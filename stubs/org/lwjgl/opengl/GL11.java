// Stand-in for LWJGL's GL11: the constants the mod names.
package org.lwjgl.opengl;

public class GL11 {
    public static final int GL_TEXTURE_2D = 0x0DE1;
}
