/*
 * Declares the mod's sound events as lazily registered holders in one DeferredRegister, SOUNDS,
 * which the rest of the mod plays sounds through. Every holder except the wind horn blast goes
 * through register, which builds a variable-range event whose location comes from VellaRex.id. The
 * wind horn blast is built directly with a fixed range. A holder only resolves to a real
 * SoundEvent once SOUNDS has been attached to an event bus and the sound registry fires.
 */
package dev.vellarex.common;

import dev.vellarex.VellaRex;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TotemSounds {
    /**
     * The registry key uses this literal namespace, while each event's own location comes from
     * VellaRex.id(name). The two must agree, or a sound registered under one name would
     * report another.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "dungeons_totems");

    /**
     * Static fields initialise top to bottom, so SOUNDS must stay declared above these calls;
     * moved below them, register would call into a null SOUNDS while the class loads. Field names
     * need not match registry names: THROW is registered as totem_throw, LAND as totem_land, and
     * the REGEN and CRACK fields under longer names, so trace a sound by its string.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> LIGHTNING_CHARGE = register("lightning_charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> LIGHTNING_STRIKE = register("lightning_strike");
    public static final DeferredHolder<SoundEvent, SoundEvent> LIGHTNING_FIZZLE = register("lightning_fizzle");
    public static final DeferredHolder<SoundEvent, SoundEvent> HARVESTER_BLAST = register("harvester_blast");
    public static final DeferredHolder<SoundEvent, SoundEvent> HARVESTER_SCATTER = register("harvester_scatter");
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSHROOMIZE = register("mushroomize");
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSHROOM_STEP = register("mushroom_step");
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSHROOM_END = register("mushroom_end");
    public static final DeferredHolder<SoundEvent, SoundEvent> THROW = register("totem_throw");
    /**
     * Built by hand rather than through register so that it gets a fixed hearing range of 256
     * blocks that does not change with playback volume. The name is written twice here, once for
     * the register and once for VellaRex.id, and the two must stay equal.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> WIND_HORN_BLAST = SOUNDS.register("wind_horn_blast", () -> SoundEvent.createFixedRangeEvent(VellaRex.id("wind_horn_blast"), 256F));
    public static final DeferredHolder<SoundEvent, SoundEvent> SOUL_GAIN = register("soul_gain");
    public static final DeferredHolder<SoundEvent, SoundEvent> SOUL_EMPTY = register("soul_empty");
    public static final DeferredHolder<SoundEvent, SoundEvent> WIND_HORN_RING = register("wind_horn_ring");
    public static final DeferredHolder<SoundEvent, SoundEvent> LAND = register("totem_land");
    public static final DeferredHolder<SoundEvent, SoundEvent> CASTING_ACTIVATE = register("casting_activate");
    public static final DeferredHolder<SoundEvent, SoundEvent> CASTING_HUM = register("casting_hum");
    public static final DeferredHolder<SoundEvent, SoundEvent> BEACON_CHARGE = register("beacon_charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> BEACON_LOOP = register("beacon_loop");
    public static final DeferredHolder<SoundEvent, SoundEvent> BEACON_IMPACT = register("beacon_impact");
    public static final DeferredHolder<SoundEvent, SoundEvent> BEACON_OVERHEAT = register("beacon_overheat");
    public static final DeferredHolder<SoundEvent, SoundEvent> BEACON_RELEASE = register("beacon_release");
    public static final DeferredHolder<SoundEvent, SoundEvent> REGEN_ACTIVATE = register("regeneration_activate");
    public static final DeferredHolder<SoundEvent, SoundEvent> REGEN_PULSE = register("regeneration_pulse");
    public static final DeferredHolder<SoundEvent, SoundEvent> REGEN_EXPIRE = register("regeneration_expire");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHIELD_BEAM_SIZZLE = register("shield_beam_sizzle");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHIELD_BEAM_CRACK = register("shield_beam_crack");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHIELD_BEAM_HISS = register("shield_beam_hiss");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHIELD_RISE = register("shield_rise");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHIELD_DEFLECT = register("shield_deflect");
    public static final DeferredHolder<SoundEvent, SoundEvent> CRACK_LIGHT = register("shield_crack_light");
    public static final DeferredHolder<SoundEvent, SoundEvent> CRACK_MEDIUM = register("shield_crack_medium");
    public static final DeferredHolder<SoundEvent, SoundEvent> CRACK_HEAVY = register("shield_crack_heavy");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHIELD_EXPIRE = register("shield_expire");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHIELD_SHATTER = register("shield_shatter");

    /**
     * Variable-range events get a hearing distance that grows with playback volume. Names must be
     * unique within SOUNDS' register; a second registration of the same name fails at load.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        // The supplier runs only when the registry fires, and it captures name so each holder
        // builds its own event.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(VellaRex.id(name)));
    }

    /**
     * No instances; the class only holds static registrations.
     */
    private TotemSounds() {}
}
