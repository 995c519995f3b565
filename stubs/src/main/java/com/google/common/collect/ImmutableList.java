// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package com.google.common.collect;

import java.util.AbstractList;
import java.util.List;

/** Read-only list. */
public abstract class ImmutableList<E> extends AbstractList<E> {
    @SafeVarargs
    public static <E> ImmutableList<E> of(E... items) {
        List<E> copy = List.of(items);
        return new ImmutableList<>() {
            @Override public E get(int i) { return copy.get(i); }
            @Override public int size() { return copy.size(); }
        };
    }
}
