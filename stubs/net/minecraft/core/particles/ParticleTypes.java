// Stand-in for Minecraft's ParticleTypes: the vanilla particles the mod spawns.
package net.minecraft.core.particles;

/**
 * These constants are bare id records, not the game's registered particle types.
 */
public final class ParticleTypes {
    public static final SimpleParticleType ELECTRIC_SPARK = of("electric_spark");
    public static final SimpleParticleType END_ROD = of("end_rod");
    public static final SimpleParticleType EXPLOSION = of("explosion");
    public static final SimpleParticleType HAPPY_VILLAGER = of("happy_villager");
    public static final SimpleParticleType HEART = of("heart");
    public static final SimpleParticleType POOF = of("poof");
    public static final SimpleParticleType PORTAL = of("portal");
    public static final SimpleParticleType SOUL = of("soul");

    private static SimpleParticleType of(String name) { return new SimpleParticleType("minecraft:" + name); }

    private ParticleTypes() {}
}
