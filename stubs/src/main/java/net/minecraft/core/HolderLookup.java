// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.core;

/** Registry access handed to saved data; the stand-in's registries are global, so it carries nothing. */
public interface HolderLookup {
    interface Provider {
        Provider EMPTY = new Provider() {};
    }
}
