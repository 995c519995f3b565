// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.KeybindContents;

/** A named key binding: counts presses (consumeClick) and tracks whether its key is held. */
public class KeyMapping {
    /** Every mapping ever made, as key presses reach them. */
    public static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

    static {
        // On the client, a keybind component shows the key bound to its mapping.
        KeybindContents.nameLookup = n -> ALL.stream().filter(m -> m.name.equals(n)).findFirst()
                .map(m -> m.getTranslatedKeyMessage().getString()).orElseGet(() -> Language.getOrDefault(n, n));
    }

    private final String name;
    private final int key;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, int defaultKey, String category) {
        this.name = name;
        this.key = defaultKey;
        ALL.add(this);
    }

    /** A key went down: every mapping on it gets one more click. */
    public static void click(int key) {
        for (KeyMapping m : ALL) if (m.key == key) m.clickCount++;
    }

    public static void set(int key, boolean down) {
        for (KeyMapping m : ALL) if (m.key == key) m.down = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() { return down; }
    public String getName() { return name; }

    /** The bound key's name: the letter or digit itself, else its code. */
    public Component getTranslatedKeyMessage() {
        // The game shows a translated key name, such as Space or F3, rather than this character or
        // "key." plus a code.
        boolean printable = key >= 32 && key <= 96;
        return Component.literal(printable ? String.valueOf((char) key) : "key." + key);
    }
}
