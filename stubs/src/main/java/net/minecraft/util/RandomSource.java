// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.util;

/** Deterministic seeded LCG (same recurrence as java.util.Random). */
public interface RandomSource {
    static RandomSource create() { return create(System.nanoTime() ^ 0x5DEECE66DL * Thread.currentThread().threadId()); }
    static RandomSource create(long seed) { return new Lcg(seed); }

    void setSeed(long seed);
    int next(int bits);
    default int nextInt() { return next(32); }
    default int nextInt(int bound) {
        if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
        if ((bound & -bound) == bound) return (int) ((long) bound * next(31) >> 31);
        int bits, val;
        do { bits = next(31); val = bits % bound; } while (bits - val + (bound - 1) < 0);
        return val;
    }
    default long nextLong() { return ((long) next(32) << 32) + next(32); }
    default boolean nextBoolean() { return next(1) != 0; }
    default float nextFloat() { return next(24) * 0x1.0p-24f; }
    default double nextDouble() { return (((long) next(26) << 27) + next(27)) * 0x1.0p-53; }
    default double nextGaussian() {
        double v1, v2, s;
        do { v1 = 2 * nextDouble() - 1; v2 = 2 * nextDouble() - 1; s = v1 * v1 + v2 * v2; } while (s >= 1 || s == 0);
        // The second value of the pair is dropped, so each call draws fresh doubles; the game's
        // legacy source keeps it for the next call, so sequences part after the first gaussian.
        return v1 * StrictMath.sqrt(-2 * StrictMath.log(s) / s);
    }

    final class Lcg implements RandomSource {
        private long seed;
        Lcg(long seed) { setSeed(seed); }
        @Override public void setSeed(long s) { seed = (s ^ 0x5DEECE66DL) & ((1L << 48) - 1); }
        @Override public int next(int bits) {
            seed = (seed * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
            return (int) (seed >>> (48 - bits));
        }
    }
}
