// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.network.chat.contents;

import java.util.function.Function;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.ComponentContents;

/** Shows the key bound to a key mapping name; the client installs the name lookup. */
public record KeybindContents(String name) implements ComponentContents {
    public static volatile Function<String, String> nameLookup = n -> Language.getOrDefault(n, n);

    @Override public String resolve() { return nameLookup.apply(name); }
}
