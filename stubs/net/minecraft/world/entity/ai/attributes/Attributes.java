// Stand-in for Minecraft's Attributes: the vanilla attributes, as holders of the attribute registry.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only five attributes exist in this stub; the game registers many more, such as armor and luck.
 */
public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = register("generic.max_health", 20, 1, 1024);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("generic.movement_speed", 0.7, 0, 1024);
    public static final Holder<Attribute> ATTACK_SPEED = register("generic.attack_speed", 4, 0, 1024);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("generic.attack_damage", 2, 0, 2048);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("generic.knockback_resistance", 0, 0, 1);

    private static Holder<Attribute> register(String name, double def, double min, double max) {
        return BuiltInRegistries.ATTRIBUTE.register(ResourceLocation.withDefaultNamespace(name), new Attribute(def, min, max));
    }

    private Attributes() {}
}
