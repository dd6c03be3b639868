// Stand-in for Minecraft's DataComponents: the component keys the mod reads.
package net.minecraft.core.component;

import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.Fireworks;

public final class DataComponents {
    public static final DataComponentType<Fireworks> FIREWORKS = new DataComponentType<>("minecraft:fireworks");
    public static final DataComponentType<PotionContents> POTION_CONTENTS = new DataComponentType<>("minecraft:potion_contents");

    private DataComponents() {}
}
