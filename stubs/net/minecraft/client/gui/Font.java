// Stand-in for Minecraft's Font: every glyph 6 pixels wide, text wrapped at spaces and
// line breaks. A font other than the default is read from assets/<ns>/font/<name>.json.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public int width(String text) { return text.length() * 6; }
    public int width(Component text) { return width(text.getString()); }
    public int width(FormattedCharSequence text) { return width(text.getString()); }

    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (!line.isEmpty() && width(line + " " + word) > maxWidth) {
                    lines.add(FormattedCharSequence.of(line.toString(), text.getStyle()));
                    line.setLength(0);
                }
                line.append(line.isEmpty() ? "" : " ").append(word);
            }
            lines.add(FormattedCharSequence.of(line.toString(), text.getStyle()));
        }
        return lines;
    }

    /** Whether the style's font can be loaded (the default font always can). */
    public static boolean exists(Style style) {
        ResourceLocation f = style.getFont();
        return f.equals(Style.DEFAULT_FONT) || Font.class.getClassLoader().getResource("assets/" + f.getNamespace() + "/font/" + f.getPath() + ".json") != null;
    }
}
