package dev.vellarex.compat.goety.mixin;

import dev.vellarex.souls.SoulSources;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Goety's kill award pays no Soul Energy for kills by this mod's artifacts. Targeted by name, as
 * Goety is optional; GoetyMixinPlugin applies it only when rawHandleKill is as expected.
 */
@Mixin(targets = "com.Polarice3.Goety.utils.SEHelper", remap = false)
public abstract class SEHelperMixin {
    @Inject(method = "rawHandleKill", at = @At("HEAD"), cancellable = true, remap = false)
    private static void vellarex$skipArtifactKill(LivingEntity killer, LivingEntity victim, int soulEater,
            DamageSource source, CallbackInfo info) {
        if (SoulSources.artifactDamage(source)) info.cancel();
    }

    /** Found by GoetySouls only when this mixin was applied and kept. */
    private static boolean vellarex$killGuard() {
        return true;
    }
}
