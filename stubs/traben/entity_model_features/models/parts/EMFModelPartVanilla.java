// Stand-in for Entity Model Features' EMFModelPartVanilla: EMF's copy of a vanilla model part, which its
// animations pose; the host's EMF writes the pose back into the vanilla part after the animation hooks.
package traben.entity_model_features.models.parts;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

public class EMFModelPartVanilla extends ModelPart {
    private final ModelPart vanilla;

    public EMFModelPartVanilla(ModelPart vanilla) { super(List.of(), Map.of()); this.vanilla = vanilla; copyFrom(vanilla); }

    public void applyToVanilla() { vanilla.copyFrom(this); }
}
