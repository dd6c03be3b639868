// Stand-in for NeoForge's LevelTickEvent: before and after each level tick.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.level.LevelEvent;

public abstract class LevelTickEvent extends LevelEvent {
    /**
     * Unlike NeoForge, this stub takes no time-left supplier.
     */
    protected LevelTickEvent(Level level) { super(level); }

    public static class Pre extends LevelTickEvent {
        public Pre(Level level) { super(level); }
    }

    public static class Post extends LevelTickEvent {
        public Post(Level level) { super(level); }
    }
}
