// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Byte, int, long, float and double tags. */
public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();
    /**
     * Truncates toward zero, so -1.5 gives -1; Minecraft's float and double tags floor instead,
     * giving -2.
     */
    public int getAsInt() { return getAsNumber().intValue(); }
    public long getAsLong() { return getAsNumber().longValue(); }
    public float getAsFloat() { return getAsNumber().floatValue(); }
    public double getAsDouble() { return getAsNumber().doubleValue(); }
    public byte getAsByte() { return getAsNumber().byteValue(); }
    @Override public Tag copy() { return this; }
    @Override public String toString() { return getAsNumber().toString(); }
    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.getId() == getId() && n.getAsNumber().equals(getAsNumber()); }
    @Override public int hashCode() { return getAsNumber().hashCode(); }

    static NumericTag of(byte id, Number v) {
        return new NumericTag() {
            @Override public byte getId() { return id; }
            @Override public Number getAsNumber() { return v; }
            @Override public void write(DataOutput out) throws IOException {
                switch (id) {
                    case TAG_BYTE -> out.writeByte(v.byteValue());
                    case TAG_INT -> out.writeInt(v.intValue());
                    case TAG_LONG -> out.writeLong(v.longValue());
                    case TAG_FLOAT -> out.writeFloat(v.floatValue());
                    default -> out.writeDouble(v.doubleValue());
                }
            }
        };
    }
}
