// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Fired on the mod bus once per registry: the time to add entries to it. */
public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> key;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> key, Registry<?> registry) {
        this.key = key;
        this.registry = registry;
    }
    public ResourceKey<? extends Registry<?>> getRegistryKey() { return key; }
    /**
     * NeoForge's event also has register(key, id, supplier); here entries go straight into
     * getRegistry().
     */
    public Registry<?> getRegistry() { return registry; }
}
