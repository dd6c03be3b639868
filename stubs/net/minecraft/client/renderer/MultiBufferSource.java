// Stand-in for Minecraft's MultiBufferSource: one recording vertex consumer per render type; ending a
// batch hands its vertices to the host's frame record (an immediate source also notes what it drew).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import it.unimi.dsi.fastutil.floats.FloatArrayList;
import net.minecraft.client.HostFrame;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate(ByteBufferBuilder buffer) { return new BufferSource(true); }

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Recorder> open = new LinkedHashMap<>();
        /** A mod's own immediate source notes, at each full endBatch, the types it drew since the last one. */
        private final boolean immediate;
        private final Set<String> drawn = new LinkedHashSet<>();

        public BufferSource() { this(false); }
        BufferSource(boolean immediate) { this.immediate = immediate; }

        @Override public VertexConsumer getBuffer(RenderType type) { return open.computeIfAbsent(type, Recorder::new); }

        public void endBatch(RenderType type) {
            Recorder r = open.remove(type);
            if (r != null) r.draw();
            if (r != null && immediate && !r.alphas.isEmpty()) drawn.add(type.toString().replaceAll("\\(.*", ""));
        }

        public void endBatch() {
            for (RenderType type : List.copyOf(open.keySet())) endBatch(type);
            if (!drawn.isEmpty()) HostFrame.note("frame", "immediate buffer drew " + String.join(", ", drawn));
            drawn.clear();
        }
    }

    /** Keeps each vertex's position and alpha until the batch is drawn. */
    final class Recorder implements VertexConsumer {
        private final RenderType type;
        private final FloatArrayList positions = new FloatArrayList();
        private final FloatArrayList alphas = new FloatArrayList();

        Recorder(RenderType type) { this.type = type; }

        void draw() {
            type.setupRenderState();
            HostFrame.drawn(type, positions, alphas);
            type.clearRenderState();
        }

        @Override public VertexConsumer addVertex(float x, float y, float z) { positions.add(x); positions.add(y); positions.add(z); alphas.add(1); return this; }
        @Override public VertexConsumer setColor(int r, int g, int b, int a) { if (!alphas.isEmpty()) alphas.set(alphas.size() - 1, a / 255F); return this; }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setUv1(int u, int v) { return this; }
        @Override public VertexConsumer setUv2(int u, int v) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
    }
}
