/*
 * Decides whether a kill can yield souls and whether the killing damage came from the mod's
 * artifacts. givesSouls lets the NO_SOULS tag override everything, then accepts any Enemy or any
 * type tagged GIVES_SOULS. For example, a hostile mob tagged no_souls gives nothing, while a
 * passive mob tagged gives_souls does.
 */
package dev.vellarex.souls;

import dev.vellarex.VellaRex;
import dev.vellarex.beacon.BeaconChannelEntity;
import dev.vellarex.harvester.HarvesterDamageSource;
import dev.vellarex.lightning.LightningDamageSource;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;

public final class SoulSources {
    /**
     * Deaths from these sources earn no souls in SoulEvents.death.
     */
    public static boolean artifactDamage(DamageSource source) {
        return source instanceof HarvesterDamageSource
                || source instanceof LightningDamageSource
                || source.is(BeaconChannelEntity.DAMAGE_TYPE);
    }

    public static final TagKey<EntityType<?>> GIVES_SOULS = TagKey.create(
            Registries.ENTITY_TYPE,
            VellaRex.id("gives_souls")
    );

    public static final TagKey<EntityType<?>> NO_SOULS = TagKey.create(
            Registries.ENTITY_TYPE,
            VellaRex.id("no_souls")
    );

    public static boolean givesSouls(Mob mob) {
        return !mob.getType().is(NO_SOULS)
                && (mob instanceof Enemy || mob.getType().is(GIVES_SOULS));
    }

    private SoulSources() {}
}
