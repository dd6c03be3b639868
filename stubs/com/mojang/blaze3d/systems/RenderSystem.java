// Stand-in for Blaze3D's RenderSystem: keeps the projection and model-view matrices the mod reads back.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);
    /**
     * Updated in place, so held references change too; Blaze3D assigns fresh copies.
     */
    private static final Matrix4f MODEL_VIEW = new Matrix4f(), PROJECTION = new Matrix4f();

    public static Matrix4fStack getModelViewStack() { return MODEL_VIEW_STACK; }
    public static void applyModelViewMatrix() { MODEL_VIEW.set(MODEL_VIEW_STACK); }
    public static Matrix4f getModelViewMatrix() { return MODEL_VIEW; }
    public static Matrix4f getProjectionMatrix() { return PROJECTION; }
    public static void setProjectionMatrix(Matrix4f projection) { PROJECTION.set(projection); }

    private RenderSystem() {}
}
