// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

/** A player's look: skin texture and arm model. */
public record PlayerSkin(ResourceLocation texture, Model model) {
    public enum Model { SLIM, WIDE }
}
