// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/** Growable big-endian byte buffer with separate read and write positions. */
public class FriendlyByteBuf {
    /**
     * Minecraft's FriendlyByteBuf extends Netty's ByteBuf and wraps one given to its constructor;
     * this one keeps its own array, doubling it when full, and has only a no-argument constructor.
     */
    private byte[] data = new byte[64];
    private int readerIndex, writerIndex;

    public int readableBytes() { return writerIndex - readerIndex; }

    private void put(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) b;
    }
    private int get() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(1) exceeds writerIndex(" + writerIndex + ")");
        return data[readerIndex++] & 0xFF;
    }

    public FriendlyByteBuf writeByte(int v) { put(v); return this; }
    public byte readByte() { return (byte) get(); }
    public FriendlyByteBuf writeBoolean(boolean v) { put(v ? 1 : 0); return this; }
    public boolean readBoolean() { return get() != 0; }
    public FriendlyByteBuf writeShort(int v) { put(v >> 8); put(v); return this; }
    public short readShort() { return (short) (get() << 8 | get()); }
    public FriendlyByteBuf writeInt(int v) { writeShort(v >> 16); writeShort(v); return this; }
    public int readInt() { return (readShort() & 0xFFFF) << 16 | readShort() & 0xFFFF; }
    public FriendlyByteBuf writeLong(long v) { writeInt((int) (v >> 32)); writeInt((int) v); return this; }
    public long readLong() { return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL; }
    public FriendlyByteBuf writeFloat(float v) { return writeInt(Float.floatToIntBits(v)); }
    public float readFloat() { return Float.intBitsToFloat(readInt()); }
    public FriendlyByteBuf writeDouble(double v) { return writeLong(Double.doubleToLongBits(v)); }
    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    /** 7 bits per byte, high bit set on every byte but the last. */
    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) { put(v & 0x7F | 0x80); v >>>= 7; }
        put(v);
        return this;
    }
    public int readVarInt() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            int b = get();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }
    public FriendlyByteBuf writeVarIntArray(int[] a) {
        writeVarInt(a.length);
        for (int v : a) writeVarInt(v);
        return this;
    }
    public int[] readVarIntArray() {
        int n = readVarInt();
        if (n > readableBytes()) throw new RuntimeException("VarIntArray with size " + n + " is bigger than allowed " + readableBytes());
        int[] a = new int[n];
        for (int i = 0; i < n; i++) a[i] = readVarInt();
        return a;
    }
    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, 32767); }
    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        // This and the read-side length checks throw plain RuntimeException; Minecraft throws
        // Netty's EncoderException when writing and DecoderException when reading, so catch blocks
        // for those types miss these.
        if (s.length() > maxLength) throw new RuntimeException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(b.length);
        for (byte x : b) put(x);
        return this;
    }
    public String readUtf() { return readUtf(32767); }
    public String readUtf(int maxLength) {
        int n = readVarInt();
        if (n < 0 || n > maxLength * 3 || n > readableBytes()) throw new RuntimeException("Bad string length " + n);
        String s = new String(data, readerIndex, n, StandardCharsets.UTF_8);
        readerIndex += n;
        if (s.length() > maxLength) throw new RuntimeException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        return s;
    }
    public FriendlyByteBuf writeUUID(UUID id) { writeLong(id.getMostSignificantBits()); return writeLong(id.getLeastSignificantBits()); }
    public UUID readUUID() { return new UUID(readLong(), readLong()); }
    public FriendlyByteBuf writeEnum(Enum<?> e) { return writeVarInt(e.ordinal()); }
    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }
}
