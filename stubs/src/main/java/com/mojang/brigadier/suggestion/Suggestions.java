// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** Completions for the text from position start of the input. */
public record Suggestions(int start, List<String> list) {
    /**
     * Plain strings here; Brigadier lists Suggestion objects.
     */
    public List<String> getList() { return list; }
    public boolean isEmpty() { return list.isEmpty(); }
}
