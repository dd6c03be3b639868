// Stand-in for Blaze3D's ByteBufferBuilder: the host records vertices instead of filling bytes.
package com.mojang.blaze3d.vertex;

public final class ByteBufferBuilder {
    public ByteBufferBuilder(int capacity) {}
}
