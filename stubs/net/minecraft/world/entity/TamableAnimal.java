// Stand-in for Minecraft's TamableAnimal: an animal that a player may tame and own.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private UUID owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() { return owner != null; }
    public void tame(Player player) { owner = player.getUUID(); }
    @Override public UUID getOwnerUUID() { return owner; }
}
