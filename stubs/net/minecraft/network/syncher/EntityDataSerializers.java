// Stand-in for Minecraft's EntityDataSerializers: the value kinds the mod synchs.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

import net.minecraft.nbt.CompoundTag;

/**
 * Serializers here only copy values; the game's also encode them for the network.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>(UnaryOperator.identity());
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>(UnaryOperator.identity());
    public static final EntityDataSerializer<Long> LONG = new EntityDataSerializer<>(UnaryOperator.identity());
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>(UnaryOperator.identity());
    public static final EntityDataSerializer<CompoundTag> COMPOUND_TAG = new EntityDataSerializer<>(CompoundTag::copy);

    private EntityDataSerializers() {}
}
