// Stand-in for Minecraft's AbstractHorse: tamed by a player who then owns it.
package net.minecraft.world.entity.animal.horse;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal implements OwnableEntity {
    private UUID owner;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) { super(type, level); }

    /**
     * Tamed means owned here; the game keeps a separate tamed flag.
     */
    public boolean isTamed() { return owner != null; }
    public void tameWithName(Player player) { owner = player.getUUID(); }
    @Override public UUID getOwnerUUID() { return owner; }
}
