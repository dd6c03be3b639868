// Stand-in for Entity Model Features' EMFAnimationApi: animation hooks and the entity being animated.
// Host part: EMF's animation pass over a biped model after its vanilla pose (the host's living renderer runs it
// while EMF is present). Its animation, as a resource pack's would, drives the arms and sleeves: it holds them
// straight down (rotations 0). Then each hook's onAnimationEnd runs and the parts go back into the model. The
// entity stays current until the renderer is done with its layers (end). A layer's HumanoidModel.copyPropertiesTo
// is EMF's biped pose copy (copyPose): the animated pose goes onto the other model, then each hook's onBipedPoseCopyEnd.
package traben.entity_model_features;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.HostFrame;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.server.HostLog;
import traben.entity_model_features.models.animation.state.EMFBipedPose;
import traben.entity_model_features.models.parts.EMFModelPartVanilla;

public final class EMFAnimationApi {
    private static final List<EMFAnimationHook> HOOKS = new ArrayList<>();
    private static Object current;

    public static void registerAnimationHook(EMFAnimationHook hook) { HOOKS.add(hook); HostLog.line("client", "entity model features: animation hook registered"); }
    public static Object getCurrentEntity() { return current; }

    public static void animate(Object entity, HumanoidModel<?> model) {
        Map<String, EMFModelPartVanilla> parts = animated(model);
        current = entity;
        EMFAnimationHook.AnimationContext context = new EMFAnimationHook.AnimationContext(null, new EMFAnimationHook.Root(true, parts));
        for (EMFAnimationHook hook : HOOKS) hook.onAnimationEnd(context, false);
        parts.values().forEach(EMFModelPartVanilla::applyToVanilla);
    }

    public static void end() { current = null; }

    public static void copyPose(HumanoidModel<?> target) {
        animated(target).values().forEach(EMFModelPartVanilla::applyToVanilla);
        for (EMFAnimationHook hook : HOOKS) hook.onBipedPoseCopyEnd(new EMFBipedPose(), target, false);
        HostFrame.note("frame", String.format(Locale.ROOT, "entity model features: biped pose copied onto %s, arms right (%.2f, %.2f, %.2f) left (%.2f, %.2f, %.2f)",
                target.getClass().getSimpleName(), target.rightArm.xRot, target.rightArm.yRot, target.rightArm.zRot, target.leftArm.xRot, target.leftArm.yRot, target.leftArm.zRot));
    }

    private static Map<String, EMFModelPartVanilla> animated(HumanoidModel<?> model) {
        Map<String, EMFModelPartVanilla> parts = new LinkedHashMap<>();
        parts.put("head", new EMFModelPartVanilla(model.head));
        parts.put("right_arm", new EMFModelPartVanilla(model.rightArm));
        parts.put("left_arm", new EMFModelPartVanilla(model.leftArm));
        if (model instanceof PlayerModel<?> player) {
            parts.put("right_sleeve", new EMFModelPartVanilla(player.rightSleeve));
            parts.put("left_sleeve", new EMFModelPartVanilla(player.leftSleeve));
        }
        parts.forEach((name, part) -> { if (!name.equals("head")) part.setRotation(0, 0, 0); });
        return parts;
    }

    public interface EMFAnimationHook {
        default void onAnimationEnd(AnimationContext context, boolean cancelledByHook) {}
        default void onBipedPoseCopyEnd(EMFBipedPose pose, HumanoidModel<?> target, boolean cancelledByHook) {}

        record AnimationContext(Throwable error, Root animatingModelRoot) {}

        final class Root {
            public boolean isMainModel;
            private final Map<String, EMFModelPartVanilla> parts;

            public Root(boolean isMainModel, Map<String, EMFModelPartVanilla> parts) { this.isMainModel = isMainModel; this.parts = parts; }

            public Map<String, EMFModelPartVanilla> getAllVanillaPartsByNameEMF() { return parts; }
        }
    }

    private EMFAnimationApi() {}
}
