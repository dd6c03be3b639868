// Stand-in for Minecraft's IronGolem (100 health).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class IronGolem extends AbstractGolem {
    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
        setBase(Attributes.MAX_HEALTH, 100);
        // Attack damage stays 2 here; the game's golem has 15.
        setBase(Attributes.KNOCKBACK_RESISTANCE, 1);
    }
}
