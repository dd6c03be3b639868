/*
 * Acts as a capturing VertexConsumer for model rendering and then redraws the captured quads cut
 * to a height band. Each vertex is recorded when setNormal is called, with the latest position and
 * uv and a height measured in the space of the matrix given to the constructor. draw then takes
 * the vertices four at a time, clips each quad between bottom and top, and writes the results as
 * translucent quads with a brighter rim near the top.
 */
package dev.vellarex.client.mushroom;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Captures posed model quads and re-emits them clipped between a bottom and a top height
 * as translucent quads.
 */
public final class ShellMesh implements VertexConsumer {
    /**
     * Undoes the matrix current at capture time, so heights follow the model rather than the
     * camera or world.
     */
    private final Matrix4f inverse;

    private record Vertex(float x, float y, float z, float u, float v, float height) {
        Vertex blend(Vertex b, float t) {
            return new Vertex(x + (b.x - x) * t, y + (b.y - y) * t, z + (b.z - z) * t,
                    u + (b.u - u) * t, v + (b.v - v) * t, height + (b.height - height) * t);
        }
    }

    private final List<Vertex> vertices = new ArrayList<>();
    /**
     * Position and uv of the vertex being built, held until setNormal records it.
     */
    private float x, y, z, u, v;

    public ShellMesh(Matrix4f root) {
        this.inverse = new Matrix4f(root).invert();
    }

    @Override public VertexConsumer addVertex(float x, float y, float z) { this.x = x; this.y = y; this.z = z; return this; }
    @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
    @Override public VertexConsumer setUv(float u, float v) { this.u = u; this.v = v; return this; }
    @Override public VertexConsumer setUv1(int u, int v) { return this; }
    @Override public VertexConsumer setUv2(int u, int v) { return this; }

    @Override
    public VertexConsumer setNormal(float nx, float ny, float nz) {
        // A vertex whose caller never sets a normal is never recorded.
        var local = inverse.transformPosition(x, y, z, new Vector3f());
        // Normalised height of the vertex within the model, used for clipping.
        vertices.add(new Vertex(x, y, z, u, v, (1.57F - local.y) / 2.14F));
        return this;
    }

    public void draw(VertexConsumer target, float bottom, float top, float alpha) {
        // Every four recorded vertices form one quad; a trailing group of fewer than four is
        // ignored.
        for (int i = 0; i + 3 < vertices.size(); i += 4) {
            // Keeps the part at or above bottom, then the part at or below top.
            List<Vertex> polygon = clip(new ArrayList<>(vertices.subList(i, i + 4)), bottom, true);
            polygon = clip(polygon, top, false);
            // The clipped polygon is drawn as a triangle fan, each triangle sent as a quad with
            // its last corner repeated.
            for (int j = 1; j + 1 < polygon.size(); j++) {
                emit(target, polygon.get(0), top, alpha);
                emit(target, polygon.get(j), top, alpha);
                emit(target, polygon.get(j + 1), top, alpha);
                emit(target, polygon.get(j + 1), top, alpha);
            }
        }
    }

    /**
     * Single-boundary clip on height, keeping the side chosen by above; crossings are blended in
     * position, uv and height.
     */
    private static List<Vertex> clip(List<Vertex> input, float boundary, boolean above) {
        ArrayList<Vertex> result = new ArrayList<>();
        if (input.isEmpty()) return result;
        Vertex a = input.getLast();
        boolean ai = above ? a.height >= boundary : a.height <= boundary;
        for (Vertex b : input) {
            boolean bi = above ? b.height >= boundary : b.height <= boundary;
            if (ai != bi) result.add(a.blend(b, (boundary - a.height) / (b.height - a.height)));
            if (bi) result.add(b);
            a = b; ai = bi;
        }
        return result;
    }

    private static void emit(VertexConsumer target, Vertex vertex, float edge, float alpha) {
        // A band within 0.075 of the top edge brightens the shell: at alpha 0.5 a vertex on the
        // edge gets 0.8, one 0.0375 away gets 0.65, and the result is capped at 0.85.
        float band = Math.max(0, 1 - Math.abs(vertex.height - edge) / 0.075F);
        target.addVertex(vertex.x, vertex.y, vertex.z)
                .setColor(1, 1, 1, Math.min(0.85F, alpha + band * 0.3F)).setUv(vertex.u, vertex.v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(0, 1, 0);
    }
}
