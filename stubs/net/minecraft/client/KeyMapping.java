// Stand-in for Minecraft's KeyMapping: a named key (its category is not kept), whether it is down and its queued clicks.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private int key, clicks;
    private boolean down;

    public KeyMapping(String name, int key, String category) { this.name = name; this.key = key; }

    public boolean isDown() { return down; }
    public String getName() { return name; }

    /** As the keyboard handler does: a press holds the key down and queues a click, a release lets it up. */
    public void press(boolean pressed) {
        if (pressed) clicks++;
        down = pressed;
    }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /** An unbound key (code -1) reads "Not Bound"; a bound one its key code. */
    public Component getTranslatedKeyMessage() { return Component.literal(key < 0 ? "Not Bound" : "Key " + key); }
}
