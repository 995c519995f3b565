// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.network.chat.contents.KeybindContents;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/** A piece of chat text: contents, style and appended siblings. */
public interface Component extends FormattedText {
    ComponentContents getContents();
    Style getStyle();
    List<Component> getSiblings();

    /** The plain text: contents resolved, then each sibling's text. */
    @Override default String getString() {
        StringBuilder b = new StringBuilder(getContents().resolve());
        for (Component c : getSiblings()) b.append(c.getString());
        return b.toString();
    }
    default MutableComponent copy() { return new MutableComponent(getContents(), getStyle(), getSiblings()); }
    default MutableComponent plainCopy() { return new MutableComponent(getContents(), Style.EMPTY, List.of()); }

    static MutableComponent empty() { return literal(""); }
    static MutableComponent literal(String text) { return new MutableComponent(new PlainTextContents(text)); }
    static MutableComponent translatable(String key) { return translatable(key, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(new TranslatableContents(key, null, args)); }
    static MutableComponent translatableWithFallback(String key, String fallback) {
        return new MutableComponent(new TranslatableContents(key, fallback, new Object[0]));
    }
    static MutableComponent keybind(String name) { return new MutableComponent(new KeybindContents(name)); }
}
