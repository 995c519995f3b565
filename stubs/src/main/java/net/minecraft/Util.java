// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft;

import java.util.List;
import net.minecraft.util.RandomSource;

public final class Util {
    private Util() {}
    public static long getMillis() { return System.nanoTime() / 1_000_000L; }
    /** Fisher-Yates shuffle driven by the given random. */
    public static <T> void shuffle(List<T> list, RandomSource random) {
        for (int i = list.size(); i > 1; i--) {
            int j = random.nextInt(i);
            list.set(j, list.set(i - 1, list.get(j)));
        }
    }
}
