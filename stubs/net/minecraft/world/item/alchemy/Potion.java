// Stand-in for Minecraft's Potion: a list of effect instances (host stand-in, not the game's code).
package net.minecraft.world.item.alchemy;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;

public class Potion {
    private final List<MobEffectInstance> effects;

    public Potion(MobEffectInstance... effects) { this.effects = List.of(effects); }

    public List<MobEffectInstance> getEffects() { return effects; }

    public boolean hasInstantEffects() {
        for (MobEffectInstance effect : effects) if (effect.getEffect().value().isInstantenous()) return true;
        return false;
    }
}
