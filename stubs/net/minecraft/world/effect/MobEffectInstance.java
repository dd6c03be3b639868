// Stand-in for Minecraft's MobEffectInstance: an effect with duration and amplifier that ticks down.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;
    private final int amplifier;
    private final boolean visible;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true, true); }

    /**
     * Ambient and showIcon are dropped here, while the game's instance keeps both for isAmbient
     * and showIcon.
     */
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.visible = visible;
    }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isVisible() { return visible; }
    public boolean endsWithin(int ticks) { return duration != -1 && duration <= ticks; }

    /** Runs one tick; false once the effect has run out. */
    public boolean tick(LivingEntity entity) {
        if (duration == 0) return false;
        if (effect.value().shouldApplyEffectTickThisTick(duration, amplifier) && !effect.value().applyEffectTick(entity, amplifier)) return false;
        if (duration > 0) duration--;
        return duration != 0;
    }

    @Override public String toString() { return effect + " x" + (amplifier + 1) + " " + duration + "t"; }
}
