// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Plain id -> value registry keeping insertion order. */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> holders = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public static <T> T register(Registry<? super T> reg, ResourceLocation id, T value) {
        reg.add(id, value);
        return value;
    }

    @SuppressWarnings("unchecked")
    private void add(ResourceLocation id, Object value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        if (holders.containsKey(value)) throw new IllegalStateException("Value registered twice in " + key.location() + ": " + id);
        T v = (T) value;
        byId.put(id, v);
        holders.put(v, new Holder.Reference<>(ResourceKey.create(key, id), v));
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }
    /**
     * An unknown id gives null in every registry here; in the game, defaulted registries such as
     * items and blocks give their default entry (air) instead.
     */
    public T get(ResourceLocation id) { return byId.get(id); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> h = holders.get(value);
        return h == null ? null : h.key().location();
    }
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> h = holders.get(value);
        return h != null ? h : Holder.direct(value);
    }
    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
    public int size() { return byId.size(); }
    @Override public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }
}
