// Stand-in for Blaze3D's VertexFormat: a named vertex layout and the primitive mode.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name) {
    public enum Mode { QUADS }
}
