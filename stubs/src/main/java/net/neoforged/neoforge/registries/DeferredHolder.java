// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** An entry to be registered: its id now, its value once RegisterEvent has run. */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    void bind(T value) { this.value = value; }
    public boolean isBound() { return value != null; }
    /**
     * Unlike NeoForge, which looks the key up in its registry when first asked, this stub only has
     * a value once bind has run.
     */
    @Override public T get() {
        if (value == null) throw new NullPointerException("Trying to access unbound value: " + key.location());
        return value;
    }
    @Override public R value() { return get(); }
    public ResourceLocation getId() { return key.location(); }
    public ResourceKey<R> getKey() { return key; }
    @Override public String toString() { return "DeferredHolder{" + key.location() + "}"; }
}
