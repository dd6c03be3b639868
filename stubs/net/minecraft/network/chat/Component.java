// Stand-in for Minecraft's chat Component (host stand-in, not the game's code).
package net.minecraft.network.chat;

public interface Component {
    /** The text with translation keys resolved through the classpath's en_us.json files. */
    String getString();

    MutableComponent copy();

    default Style getStyle() { return Style.EMPTY; }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent empty() { return literal(""); }
}
