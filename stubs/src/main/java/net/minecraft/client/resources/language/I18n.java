// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;
import net.minecraft.locale.Language;

/** Client-side translation through the current language; the key itself when missing. */
public final class I18n {
    private I18n() {}

    public static String get(String key, Object... args) {
        String format = Language.getOrDefault(key, key);
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + format;
        }
    }

    public static boolean exists(String key) { return Language.has(key); }
}
