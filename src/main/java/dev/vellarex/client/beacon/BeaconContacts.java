package dev.vellarex.client.beacon;

import dev.vellarex.beacon.BeaconChannelEntity;
import dev.vellarex.shielding.ShieldingTotemEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/** Which mobs a channel beam touches, as seen on the client. */
final class BeaconContacts {

    private BeaconContacts() {}

    /**
     * Living, non-player mobs the beam passes through between its origin and
     * endpoint, or that contain the origin. Mobs whose centre lies inside the
     * beam's shield are skipped.
     */
    static List<LivingEntity> hitMobs(final BeaconChannelEntity beam) {
        final var origin = beam.origin();
        final var impact = beam.endpoint();
        final var result = new ArrayList<LivingEntity>();
        for (final var mob : beam.level().getEntitiesOfClass(
                LivingEntity.class,
                new AABB(origin, impact).inflate(0.2),
                candidate -> !(candidate instanceof Player)
                        && candidate.isAlive()
                        && !candidate.isSpectator())) {
            // The shield is skipped only when the id resolves to a ShieldingTotemEntity. Mobs
            // outside the shield are still hit.
            if (beam.shieldId() >= 0
                    && beam.level().getEntity(beam.shieldId()) instanceof final ShieldingTotemEntity shield
                    && shield.contains(mob.getBoundingBox().getCenter())) continue;

            // A clip starting inside a box finds no entry, so mobs that contain the origin need
            // their own test.
            if (!mob.getBoundingBox().clip(origin, impact).isPresent()
                    && !mob.getBoundingBox().contains(origin)) continue;

            result.add(mob);
        }
        return result;
    }
}
