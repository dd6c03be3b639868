// Stand-in for Minecraft's MeshDefinition: named root parts, each with its boxes and its pivot.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MeshDefinition {
    record Box(float u, float v, float x, float y, float z, float w, float h, float d, float grow) {}
    record Part(List<Box> boxes, float x, float y, float z) {}

    final Map<String, Part> parts = new LinkedHashMap<>();

    /** Adds a part at pivot (px, py, pz) with one box of size (w, h, d) at (x, y, z), textured from (u, v). */
    public MeshDefinition part(String name, float px, float py, float pz, float u, float v, float x, float y, float z, float w, float h, float d, CubeDeformation grow) {
        List<Box> boxes = new ArrayList<>();
        if (w > 0) boxes.add(new Box(u, v, x, y, z, w, h, d, grow.grow()));
        parts.put(name, new Part(boxes, px, py, pz));
        return this;
    }
}
