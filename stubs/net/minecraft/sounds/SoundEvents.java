// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only six sounds, and none is registered, unlike Minecraft's SoundEvents.
 */
public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = of("block.amethyst_block.chime");
    public static final SoundEvent AMETHYST_BLOCK_HIT = of("block.amethyst_block.hit");
    public static final SoundEvent GLASS_BREAK = of("block.glass.break");
    public static final SoundEvent SHULKER_BULLET_HIT = of("entity.shulker_bullet.hit");
    public static final SoundEvent TRIDENT_HIT = of("item.trident.hit");
    public static final SoundEvent GENERIC_EXPLODE = of("entity.generic.explode");

    private static SoundEvent of(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }

    private SoundEvents() {}
}
