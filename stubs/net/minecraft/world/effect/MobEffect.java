// Stand-in for Minecraft's MobEffect: a colour, attribute modifiers applied while active,
// and the per-tick work of the vanilla effects the host has (regeneration heals, others only modify).
package net.minecraft.world.effect;

import it.unimi.dsi.fastutil.ints.Int2DoubleFunction;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final int color;
    private final Map<Holder<Attribute>, Template> modifiers = new LinkedHashMap<>();

    /**
     * The category is dropped here, while the game's MobEffect keeps it for getCategory.
     */
    protected MobEffect(MobEffectCategory category, int color) {
        this.color = color;
    }

    public int getColor() { return color; }
    public boolean isInstantenous() { return false; }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        return addAttributeModifier(attribute, id, operation, amplifier -> amount * (amplifier + 1));
    }

    /** The curve is evaluated at registration too, as NeoForge does. */
    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, AttributeModifier.Operation operation, Int2DoubleFunction curve) {
        curve.get(0);
        modifiers.put(attribute, new Template(id, operation, curve));
        return this;
    }

    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        modifiers.forEach((attribute, t) -> {
            AttributeInstance instance = entity.getAttribute(attribute);
            if (instance != null) {
                instance.removeModifier(t.id);
                instance.addTransientModifier(new AttributeModifier(t.id, t.curve.get(amplifier), t.operation));
            }
        });
    }

    public void removeAttributeModifiers(LivingEntity entity) {
        modifiers.forEach((attribute, t) -> {
            AttributeInstance instance = entity.getAttribute(attribute);
            if (instance != null) instance.removeModifier(t.id);
        });
    }

    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return false; }
    public boolean applyEffectTick(LivingEntity entity, int amplifier) { return true; }

    private record Template(ResourceLocation id, AttributeModifier.Operation operation, Int2DoubleFunction curve) {}
}
