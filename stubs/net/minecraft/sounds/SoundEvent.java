// Stand-in for Minecraft's SoundEvent: an id and its range; the host records sounds instead of playing them.
package net.minecraft.sounds;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvent {
    private final ResourceLocation location;
    private final Optional<Float> fixedRange;

    private SoundEvent(ResourceLocation location, Optional<Float> fixedRange) {
        this.location = location;
        this.fixedRange = fixedRange;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) { return new SoundEvent(location, Optional.empty()); }
    public static SoundEvent createFixedRangeEvent(ResourceLocation location, float range) { return new SoundEvent(location, Optional.of(range)); }

    public ResourceLocation getLocation() { return location; }
    /** Variable-range sounds carry 16 blocks per unit of volume above 1. */
    public float getRange(float volume) { return fixedRange.orElse(volume > 1 ? 16 * volume : 16); }
    @Override public String toString() { return location.toString(); }
}
