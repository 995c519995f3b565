// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A list of tags of one type. */
public class ListTag implements Tag {
    final List<Tag> list = new ArrayList<>();
    byte type = TAG_END;

    public boolean add(Tag t) {
        if (type != TAG_END && t.getId() != type) throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type);
        type = t.getId();
        return list.add(t);
    }
    public Tag get(int i) { return list.get(i); }
    public CompoundTag getCompound(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    /**
     * Returns any element's text, even a number's; Minecraft's getString returns "" unless the
     * element is a string tag.
     */
    public String getString(int i) { return i >= 0 && i < list.size() ? list.get(i).getAsString() : ""; }
    public int size() { return list.size(); }
    public boolean isEmpty() { return list.isEmpty(); }
    public int getElementType() { return type; }
    @Override public byte getId() { return TAG_LIST; }
    @Override public ListTag copy() {
        ListTag c = new ListTag();
        for (Tag t : list) c.add(t.copy());
        return c;
    }
    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }
    @Override public String toString() { return list.toString(); }
    @Override public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }
    @Override public int hashCode() { return list.hashCode(); }
}
