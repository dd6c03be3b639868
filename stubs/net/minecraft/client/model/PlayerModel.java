// Stand-in for Minecraft's PlayerModel: the humanoid with sleeves, trouser legs and jacket (slim: 3-pixel arms).
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart leftSleeve, rightSleeve, leftPants, rightPants, jacket;

    /**
     * Unlike Minecraft, this stub ignores the slim flag instead of storing it for placing the arm,
     * and it reads no ear or cloak parts.
     */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        leftSleeve = root.getChild("left_sleeve"); rightSleeve = root.getChild("right_sleeve");
        leftPants = root.getChild("left_pants"); rightPants = root.getChild("right_pants"); jacket = root.getChild("jacket");
    }

    /**
     * This mesh has no ear or cloak parts, unlike Minecraft's player mesh, which adds both.
     */
    public static MeshDefinition createMesh(CubeDeformation g, boolean slim) {
        float arm = slim ? 3 : 4;
        CubeDeformation outer = g.extend(0.25F);
        return HumanoidModel.createMesh(g, 0)
                .part("right_arm", -5, slim ? 2.5F : 2, 0, 40, 16, -arm + 1, -2, -2, arm, 12, 4, g)
                .part("left_arm", 5, slim ? 2.5F : 2, 0, 32, 48, -1, -2, -2, arm, 12, 4, g)
                .part("right_sleeve", -5, slim ? 2.5F : 2, 0, 40, 32, -arm + 1, -2, -2, arm, 12, 4, outer)
                .part("left_sleeve", 5, slim ? 2.5F : 2, 0, 48, 48, -1, -2, -2, arm, 12, 4, outer)
                .part("left_pants", 1.9F, 12, 0, 0, 48, -2, 0, -2, 4, 12, 4, outer)
                .part("right_pants", -1.9F, 12, 0, 0, 32, -2, 0, -2, 4, 12, 4, outer)
                .part("jacket", 0, 0, 0, 16, 32, -4, 0, -2, 8, 12, 4, outer);
    }

    @Override protected List<ModelPart> parts() {
        List<ModelPart> all = new ArrayList<>(super.parts());
        all.addAll(List.of(leftSleeve, rightSleeve, leftPants, rightPants, jacket));
        return all;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        leftSleeve.copyFrom(leftArm); rightSleeve.copyFrom(rightArm);
        leftPants.copyFrom(leftLeg); rightPants.copyFrom(rightLeg); jacket.copyFrom(body);
    }
}
