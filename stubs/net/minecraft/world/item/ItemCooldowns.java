// Stand-in for Minecraft's ItemCooldowns: per-item cooldowns counted in the owner's ticks.
// The map and CooldownInstance are public here as the mod's accesstransformer.cfg opens them.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    public final Map<Item, CooldownInstance> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) { return getCooldownPercent(item, 0) > 0; }

    public float getCooldownPercent(Item item, float partial) {
        CooldownInstance c = cooldowns.get(item);
        if (c == null) return 0;
        float total = c.endTime - c.startTime;
        float left = c.endTime - (tickCount + partial);
        return total <= 0 ? 0 : Math.clamp(left / total, 0f, 1f);
    }

    /** Ticks left for an item, 0 when it is ready (used by the host's status line). */
    public int remainingTicks(Item item) {
        CooldownInstance c = cooldowns.get(item);
        return c == null ? 0 : Math.max(0, c.endTime - tickCount);
    }

    public void addCooldown(Item item, int ticks) {
        cooldowns.put(item, new CooldownInstance(tickCount, tickCount + ticks));
        onCooldownStarted(item, ticks);
    }

    /** The server's cooldowns tell the client here, as the game's cooldown packet does. */
    protected void onCooldownStarted(Item item, int ticks) {}

    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(c -> c.endTime <= tickCount);
    }

    public static class CooldownInstance {
        public final int startTime;
        public final int endTime;

        public CooldownInstance(int startTime, int endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }
}
