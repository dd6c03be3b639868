// Stand-in for Minecraft's LayerDefinition: a mesh with its texture size, baked into a part tree.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

public final class LayerDefinition {
    private final MeshDefinition mesh;
    private final int width, height;

    private LayerDefinition(MeshDefinition mesh, int width, int height) { this.mesh = mesh; this.width = width; this.height = height; }

    public static LayerDefinition create(MeshDefinition mesh, int width, int height) { return new LayerDefinition(mesh, width, height); }

    /**
     * This bakes one level with positions only, while Minecraft bakes the mesh's whole nested tree
     * with each part's full pose.
     */
    public ModelPart bakeRoot() {
        Map<String, ModelPart> children = new LinkedHashMap<>();
        mesh.parts.forEach((name, p) -> {
            ModelPart part = new ModelPart(p.boxes().stream().map(b -> new ModelPart.Cube(b.x() - b.grow(), b.y() - b.grow(), b.z() - b.grow(),
                    b.x() + b.w() + b.grow(), b.y() + b.h() + b.grow(), b.z() + b.d() + b.grow(), b.u(), b.v(), b.w(), b.h(), b.d(), width, height)).toList(), Map.of());
            part.setPos(p.x(), p.y(), p.z());
            part.setInitialPose();
            children.put(name, part);
        });
        return new ModelPart(List.of(), children);
    }
}
