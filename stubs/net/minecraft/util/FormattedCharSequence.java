// Stand-in for Minecraft's FormattedCharSequence: one laid-out line of text with its style.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {
    String getString();
    Style style();

    static FormattedCharSequence of(String text, Style style) {
        record Line(String getString, Style style) implements FormattedCharSequence {}
        return new Line(text, style);
    }
}
