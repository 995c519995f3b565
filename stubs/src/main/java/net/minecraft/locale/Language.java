// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.locale;

import java.util.function.Function;

/** The current translations: a pluggable key -> text lookup (null when absent), filled by the loader or client. */
public final class Language {
    /**
     * Finds no key until inject is called; Minecraft's default language already holds the English
     * strings.
     */
    private static volatile Function<String, String> lookup = key -> null;

    private Language() {}
    public static void inject(Function<String, String> table) { lookup = table; }
    public static boolean has(String key) { return lookup.apply(key) != null; }
    public static String getOrDefault(String key, String fallback) {
        String s = lookup.apply(key);
        return s != null ? s : fallback;
    }
}
