// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** One image of the texture atlas, known by name only. */
public class TextureAtlasSprite {
    private final ResourceLocation name;
    public TextureAtlasSprite(ResourceLocation name) { this.name = name; }
    public ResourceLocation getName() { return name; }
    @Override public String toString() { return String.valueOf(name); }
}
