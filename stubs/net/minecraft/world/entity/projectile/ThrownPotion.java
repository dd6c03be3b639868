// Stand-in for Minecraft's ThrownPotion: splashes its potion's effects on living entities within 4 blocks (host stand-in, not the game's code).
package net.minecraft.world.entity.projectile;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class ThrownPotion extends ThrowableItemProjectile {
    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) { super(type, level); }

    @Override protected double getDefaultGravity() { return 0.05; }

    /** Splash event 2007 for instant potions, 2002 otherwise, with the potion colour. */
    @Override protected void onHit(HitResult hit) {
        PotionContents contents = getItem().getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        List<MobEffectInstance> effects = contents.getAllEffects();
        if (!effects.isEmpty()) splash(effects, hit instanceof EntityHitResult e ? e.getEntity() : null);
        level().levelEvent(contents.potion().isPresent() && contents.potion().get().value().hasInstantEffects() ? 2007 : 2002, blockPosition(), contents.getColor());
        super.onHit(hit);
    }

    /** Durations scale by 1 − distance/4 (full for the entity hit directly); instant effects apply once. */
    private void splash(List<MobEffectInstance> effects, Entity direct) {
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(4, 2, 4))) {
            double distSqr = distanceToSqr(target);
            if (distSqr >= 16) continue;
            double scale = target == direct ? 1 : 1 - Math.sqrt(distSqr) / 4;
            for (MobEffectInstance fx : effects) {
                MobEffect effect = fx.getEffect().value();
                if (effect.isInstantenous()) { effect.applyEffectTick(target, fx.getAmplifier()); continue; }
                int duration = (int) (scale * fx.getDuration() + 0.5);
                if (duration > 20) target.addEffect(new MobEffectInstance(fx.getEffect(), duration, fx.getAmplifier(), fx.isAmbient(), fx.isVisible(), fx.showIcon()), getOwner());
            }
        }
    }
}
