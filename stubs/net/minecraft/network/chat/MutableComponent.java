// Stand-in for Minecraft's MutableComponent: literal text or a translation key with arguments, plus formatting (host stand-in, not the game's code).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.List;
import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    private final String text, key;
    private final Object[] args;
    private final List<ChatFormatting> formats = new ArrayList<>();
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public MutableComponent withStyle(ChatFormatting... formatting) {
        // Formats go into a separate list and leave the Style unchanged, so getStyle omits them;
        // the game folds them into the Style.
        formats.addAll(Arrays.asList(formatting));
        return this;
    }

    public MutableComponent withStyle(java.util.function.UnaryOperator<Style> change) { style = change.apply(style); return this; }
    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent append(String sibling) { return append(Component.literal(sibling)); }
    @Override public Style getStyle() { return style; }

    @Override public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.formats.addAll(formats);
        c.siblings.addAll(siblings);
        c.style = style;
        return c;
    }

    @Override public String getString() {
        StringBuilder out = new StringBuilder(own());
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    private String own() {
        if (key == null) return text;
        String pattern = Translations.get(key);
        Object[] resolved = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).toArray();
        // Uses String.format, where the game parses only %s and %n$s itself.
        try { return String.format(pattern, resolved); }
        catch (IllegalFormatException e) { return pattern; }
    }

    /** The resolved text, followed by its formatting when it has any, e.g. {@code Throw it [GREEN]}. */
    @Override public String toString() { return formats.isEmpty() ? getString() : getString() + " " + formats; }
}
