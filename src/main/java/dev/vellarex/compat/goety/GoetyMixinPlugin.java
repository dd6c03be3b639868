/*
 * Gates the Goety kill-award mixin on the shape of its target class. Before applying,
 * shouldApplyMixin reads the target's bytecode and allows the mixin only if a static, concrete
 * rawHandleKill with the expected descriptor exists. After applying, postApply checks that the
 * injected call landed and, if it did not, strips vellarex$killGuard so that GoetySouls will
 * refuse to enable.
 */
package dev.vellarex.compat.goety;

import com.mojang.logging.LogUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;

public final class GoetyMixinPlugin implements IMixinConfigPlugin {
    @Override public void onLoad(String mixinPackage) {}
    @Override public String getRefMapperConfig() { return null; }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        try {
            // The target is inspected as a ClassNode obtained through the mixin service's bytecode
            // provider.
            ClassNode target = MixinService.getService().getBytecodeProvider()
                    .getClassNode(targetClassName);
            // Only the expected static, non-abstract, non-native rawHandleKill is wrapped. Missing or changed -> disabled safely.
            String descriptor = "(Lnet/minecraft/world/entity/LivingEntity;" +
                    "Lnet/minecraft/world/entity/LivingEntity;ILnet/minecraft/world/damagesource/DamageSource;)V";
            boolean found = target.methods.stream().anyMatch(method ->
                    method.name.equals("rawHandleKill")
                            && method.desc.equals(descriptor)
                            && (method.access & Opcodes.ACC_STATIC) != 0
                            && (method.access & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_NATIVE)) == 0);
            if (!found) {
                LogUtils.getLogger().warn("Goety kill-award hook skipped: rawHandleKill is missing or changed. Dungeons souls will be used.");
            }
            return found;
        } catch (ClassNotFoundException absent) {
            LogUtils.getLogger().info("Goety kill-award hook skipped: Goety is absent.");
            return false;
        } catch (Exception | LinkageError failure) {
            LogUtils.getLogger().warn("Goety kill-award hook skipped safely: {}", failure.toString());
            return false;
        }
    }

    @Override public void acceptTargets(Set<String> mine, Set<String> others) {}
    /**
     * Null means the plugin adds no mixins beyond those listed in the config.
     */
    @Override public List<String> getMixins() { return null; }
    @Override public void preApply(String name, ClassNode target, String mixin, IMixinInfo info) {}

    @Override
    public void postApply(String name, ClassNode target, String mixin, IMixinInfo info) {
        // Confirms the call to vellarex$skipArtifactKill is really inside rawHandleKill,
        // matching on a substring of the call name.
        boolean injected = target.methods.stream().filter(method -> method.name.equals("rawHandleKill"))
                .anyMatch(method -> Arrays.stream(method.instructions.toArray()).anyMatch(instruction ->
                        instruction instanceof MethodInsnNode call && call.name.contains("vellarex$skipArtifactKill")));
        if (!injected) {
            // GoetySouls reflectively looks up vellarex$killGuard on SEHelper. With the
            // method removed, that lookup throws and souls fall back to the Dungeons pool.
            target.methods.removeIf(method -> method.name.equals("vellarex$killGuard"));
            LogUtils.getLogger().warn("Goety kill-award hook skipped: injection was not applied. Dungeons souls will be used.");
        }
    }
}
