/*
 * Defines a beneficial mob effect that raises attack speed and movement speed by percentages taken
 * from SoulService for the death-cap config entries.
 */
package dev.vellarex.mushroom;

import dev.vellarex.VellaRex;
import dev.vellarex.common.TotemConfig;
import dev.vellarex.souls.SoulService;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class MushroomizedEffect extends MobEffect {
	public MushroomizedEffect() {
		super(MobEffectCategory.BENEFICIAL, 0xA626D9);
		// The amplifier argument is ignored, and each percentage is divided by 100. A value of 25
		// becomes 0.25, which under ADD_MULTIPLIED_TOTAL scales the final attribute by 1.25.
		addAttributeModifier(Attributes.ATTACK_SPEED, VellaRex.id("mushroomized_attack_speed"),
				AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL,
				amplifier -> SoulService.value(TotemConfig.DEATH_CAP_ATTACK_SPEED) / 100.0);
		addAttributeModifier(Attributes.MOVEMENT_SPEED, VellaRex.id("mushroomized_movement_speed"),
				AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL,
				amplifier -> SoulService.value(TotemConfig.DEATH_CAP_MOVEMENT_SPEED) / 100.0);
	}
}
