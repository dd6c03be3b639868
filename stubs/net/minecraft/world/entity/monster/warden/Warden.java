// Stand-in for Minecraft's Warden (500 health); its sonic boom is fired by the host's console.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
    public Warden(EntityType<? extends Warden> type, Level level) {
        super(type, level);
        setBase(Attributes.MAX_HEALTH, 500);
        setBase(Attributes.KNOCKBACK_RESISTANCE, 1);
    }
}
