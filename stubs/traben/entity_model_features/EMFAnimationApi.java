// Stand-in for Entity Model Features' EMFAnimationApi: animation hooks and the entity being animated.
package traben.entity_model_features;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import traben.entity_model_features.models.animation.state.EMFBipedPose;
import traben.entity_model_features.models.parts.EMFModelPartVanilla;

public final class EMFAnimationApi {
    private static final List<EMFAnimationHook> HOOKS = new ArrayList<>();
    private static Object current;

    public static void registerAnimationHook(EMFAnimationHook hook) { HOOKS.add(hook); }
    public static Object getCurrentEntity() { return current; }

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
