// Stand-in for Minecraft's primitive NBT tags (byte, int, long, float, double, string, int array) (host stand-in, not the game's code).
package net.minecraft.nbt;

import java.util.Arrays;

final class ValueTag implements Tag {
    final byte id;
    final Object value;

    ValueTag(byte id, Object value) { this.id = id; this.value = value; }

    @Override public byte getId() { return id; }
    @Override public Tag copy() { return value instanceof int[] a ? new ValueTag(id, a.clone()) : this; }
    boolean numeric() { return value instanceof Number; }

    @Override public boolean equals(Object o) {
        return o instanceof ValueTag t && t.id == id
                && (value instanceof int[] a ? Arrays.equals(a, (int[]) t.value) : value.equals(t.value));
    }
    @Override public int hashCode() { return value instanceof int[] a ? Arrays.hashCode(a) : value.hashCode(); }
    @Override public String toString() {
        return switch (id) {
            case TAG_BYTE -> value + "b";
            case TAG_LONG -> value + "L";
            case TAG_FLOAT -> value + "f";
            case TAG_DOUBLE -> value + "d";
            // Always double-quotes the text; the game uses single quotes when a double quote
            // appears in the text before any single quote.
            case TAG_STRING -> '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
            case TAG_INT_ARRAY -> "[I;" + String.join(",", Arrays.stream((int[]) value).mapToObj(String::valueOf).toList()) + "]";
            default -> String.valueOf(value);
        };
    }
}
