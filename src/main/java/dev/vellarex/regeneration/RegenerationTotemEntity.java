/*
 * A thrown totem that takes its radius, duration and effect level from server config. While
 * active, it periodically gives Regeneration to eligible entities within range that it can see.
 * Client ticks scatter sparkles on the ground inside the radius. The effect level is saved with
 * the entity and clamped when it is read back.
 */
package dev.vellarex.regeneration;

import dev.vellarex.common.ThrownTotemEntity;
import dev.vellarex.common.TotemConfig;
import dev.vellarex.common.TotemRules;
import dev.vellarex.common.TotemSounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class RegenerationTotemEntity extends ThrownTotemEntity {
	/**
	 * This is the Regeneration level, starting at 1. The effect amplifier is this value minus one.
	 */
	private int effectLevel = 2;

	public RegenerationTotemEntity(EntityType<? extends RegenerationTotemEntity> type, Level level) {
		super(type, level);
	}

	@Override
	public void configureFromServer() {
		setRadius(TotemConfig.RADIUS.get().floatValue());
		// The config duration is in seconds and is converted here at 20 ticks per second.
		durationTicks = TotemConfig.DURATION.get() * 20;
		effectLevel = TotemConfig.EFFECT_LEVEL.get();
	}

	@Override
	protected SoundEvent activationSound() {
		return TotemSounds.REGEN_ACTIVATE.get();
	}

	@Override
	protected SoundEvent expirySound() {
		return TotemSounds.REGEN_EXPIRE.get();
	}

	@Override
	protected void activeTick() {
		if (TotemRules.shouldPulse(activeTicks)) {
			healNearby();
			playTotemSound(TotemSounds.REGEN_PULSE.get(), 0.22F);
		}
	}

	@Override
	protected void clientTick() {
		spawnSparkles();
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putInt("EffectLevel", effectLevel);
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		// Stored levels are clamped to 1–5, and older saves without the key fall back to level 2.
		effectLevel = tag.contains("EffectLevel")
				? Mth.clamp(tag.getInt("EffectLevel"), 1, 5)
				: 2;
	}

	/**
	 * Only living non-spectators qualify, and of those only players, tame TamableAnimals and tamed
	 * horses.
	 */
	public static boolean eligible(LivingEntity target) {
		return target.isAlive() && !target.isSpectator() && (target instanceof Player
				|| target instanceof TamableAnimal tame && tame.isTame()
				|| target instanceof AbstractHorse horse && horse.isTamed());
	}

	private void healNearby() {
		ServerLevel server = (ServerLevel) level();
		double r = radius();
		// The box reaches 2 blocks below and 4 above the totem and r on each horizontal side. It
		// is a coarse prefilter, and TotemRules.inRange then applies the exact range test.
		AABB area = new AABB(getX() - r, getY() - 2.0, getZ() - r, getX() + r, getY() + 4.0, getZ() + r);
		for (LivingEntity target : server.getEntitiesOfClass(LivingEntity.class, area, RegenerationTotemEntity::eligible)) {
			if (!TotemRules.inRange(target.getX() - getX(), target.getY() - getY(),
					target.getZ() - getZ(), r)) {
				continue;
			}
			// Only heal targets with a clear line of sight from the totem
			Vec3 start = position().add(0.0, 0.65, 0.0);
			// The sight line aims at the target's mid-height, so a low wall that hides only its
			// feet does not block healing.
			Vec3 end = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
			// Any collider block between the two points gives a hit other than MISS, and that
			// target is skipped. Fluids are ignored.
			if (server.clip(new ClipContext(
					start, end, ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE, this)).getType() != HitResult.Type.MISS) {
				continue;
			}
			// The effect is ambient and shows no particles but keeps its icon. The totem is passed
			// as the source entity.
			target.addEffect(new MobEffectInstance(MobEffects.REGENERATION,
							TotemRules.effectDuration(effectLevel,
									server.getGameTime()), effectLevel - 1, true,
					false, true), this);
			// Heart particles appear only on targets that are actually injured.
			if (target.getHealth() < target.getMaxHealth()) {
				server.sendParticles(ParticleTypes.HEART, target.getX(),
						target.getY() + target.getBbHeight() + 0.15, target.getZ(),
						1, 0.18, 0.10, 0.18, 0.01);
			}
		}
	}

	private void spawnSparkles() {
		for (int i = 0; i < 2; i++) {
			double angle = random.nextDouble() * Math.PI * 2.0;
			// Taking the square root of the random fraction spreads points evenly over the disc's
			// area instead of bunching them near the centre.
			double distance = Math.sqrt(random.nextDouble()) * radius();
			double x = getX() + Math.cos(angle) * distance;
			double z = getZ() + Math.sin(angle) * distance;
			// A vertical ray from 2 blocks above to 2 below finds the ground. Points with no solid
			// block in that span get no sparkle.
			BlockHitResult hit = level().clip(new ClipContext(
					new Vec3(x, getY() + 2.0, z), new Vec3(x, getY() - 2.0, z),
					ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
			if (hit.getType() == HitResult.Type.MISS) {
				continue;
			}
			Vec3 p = hit.getLocation();
			level().addParticle(ParticleTypes.HAPPY_VILLAGER, p.x,
					p.y + 0.12 + random.nextDouble() * 0.7, p.z,
					0.0, 0.03, 0.0);
		}
	}
}
