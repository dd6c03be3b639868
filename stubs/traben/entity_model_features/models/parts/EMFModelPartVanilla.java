// Stand-in for Entity Model Features' EMFModelPartVanilla: a model part EMF animates.
package traben.entity_model_features.models.parts;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

public class EMFModelPartVanilla extends ModelPart {
    public EMFModelPartVanilla() { super(List.of(), Map.of()); }
}
