/*
 * Adds an Entity Model Features animation hook that reapplies the beacon arm and head pose from
 * `BeaconArmPose` to living entities that are channeling. The pose is applied at the end of EMF's
 * animation pass and again at the end of its biped pose copy, so these values are written after
 * EMF's own. Both paths then copy the arm rotations onto the matching sleeves. `register` passes
 * any exception from the EMF API to its caller.
 */
package dev.vellarex.client.compat;

import dev.vellarex.client.beacon.BeaconArmPose;

import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

import traben.entity_model_features.EMFAnimationApi;
import traben.entity_model_features.models.animation.state.EMFBipedPose;
import traben.entity_model_features.models.parts.EMFModelPartVanilla;

public final class EmfBeaconCompat {
    public static void register() throws Exception {
        EMFAnimationApi.registerAnimationHook(new EMFAnimationApi.EMFAnimationHook() {
            @Override
            public void onAnimationEnd(AnimationContext context, boolean cancelledByHook) {
                // Acts only on the main model root when no hook cancelled the pass and the
                // animation reported no error.
                if (!cancelledByHook && context.error() == null && context.animatingModelRoot().isMainModel) {
                    if (EMFAnimationApi.getCurrentEntity() instanceof LivingEntity living && BeaconArmPose.channeling(living)) {
                        // Parts are looked up by vanilla name and may be absent; `sleeve` skips
                        // null parts, but `finalArms` receives whatever the map returns.
                        Map<String, EMFModelPartVanilla> parts = context.animatingModelRoot().getAllVanillaPartsByNameEMF();
                        BeaconArmPose.finalArms(parts.get("right_arm"), parts.get("left_arm"), parts.get("head"), living);
                        sleeve(parts.get("right_sleeve"), parts.get("right_arm"));
                        sleeve(parts.get("left_sleeve"), parts.get("left_arm"));
                    }
                }
            }

            @Override
            public void onBipedPoseCopyEnd(EMFBipedPose pose, HumanoidModel<?> target, boolean cancelledByHook) {
                if (!cancelledByHook && EMFAnimationApi.getCurrentEntity() instanceof LivingEntity living
                    && BeaconArmPose.channeling(living)) {
                    BeaconArmPose.finalArms(target.rightArm, target.leftArm, target.head, living);
                    // Only player models have sleeve parts to bring in line with the arms.
                    if (target instanceof PlayerModel<?> player) {
                        sleeve(player.rightSleeve, target.rightArm);
                        sleeve(player.leftSleeve, target.leftArm);
                    }
                }
            }
        });
    }

    /**
     * Copies rotation only, not position, and does nothing if either part is null.
     */
    private static void sleeve(ModelPart target, ModelPart source) {
        if (target != null && source != null) {
            target.setRotation(source.xRot, source.yRot, source.zRot);
        }
    }

    private EmfBeaconCompat() {
    }
}
