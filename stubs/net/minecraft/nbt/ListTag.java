// Stand-in for Minecraft's ListTag (host stand-in, not the game's code).
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Minecraft's ListTag, it offers no typed getter but getCompound (no getInt, getString,
 * getFloat and the like) and no method that writes the list as NBT data.
 */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    @Override public byte getId() { return TAG_LIST; }
    byte elementType() { return type; }

    @Override public ListTag copy() {
        ListTag copy = new ListTag();
        copy.type = type;
        for (Tag t : list) copy.list.add(t.copy());
        return copy;
    }

    private void check(Tag tag) {
        if (tag.getId() == 0) throw new UnsupportedOperationException("Cannot add an end tag to a list");
        if (type != 0 && tag.getId() != type)
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        type = tag.getId();
    }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag tag) { check(tag); return list.set(i, tag); }
    @Override public void add(int i, Tag tag) { check(tag); list.add(i, tag); }
    @Override public Tag remove(int i) {
        Tag removed = list.remove(i);
        if (list.isEmpty()) type = 0;
        return removed;
    }

    /** The compound at index i, or a new empty compound when out of range or of another type. */
    public CompoundTag getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }
}
