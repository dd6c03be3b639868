// Stand-in for Minecraft's Wolf: tamable, 8 health wild and 20 tamed.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal {
    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
        setBase(Attributes.MAX_HEALTH, 8);
    }

    @Override public void tame(Player player) {
        super.tame(player);
        // Tamed wolves get 20 here; the game gives 40.
        setBase(Attributes.MAX_HEALTH, 20);
    }
}
