// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** How a batch of vertices would be drawn: a name and an optional texture. */
public class RenderType {
    private static final RenderType LIGHTNING = new RenderType("lightning", null);
    private static final RenderType TEXT_BACKGROUND = new RenderType("text_background", null);
    private final String name;
    private final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture) { this.name = name; this.texture = texture; }

    /**
     * Each call gives a new, unequal object; Minecraft caches one per texture, so repeat calls
     * give the same instance.
     */
    public static RenderType entityCutout(ResourceLocation tex) { return new RenderType("entity_cutout", tex); }
    public static RenderType entityCutoutNoCull(ResourceLocation tex) { return new RenderType("entity_cutout_no_cull", tex); }
    public static RenderType entityTranslucent(ResourceLocation tex) { return new RenderType("entity_translucent", tex); }
    public static RenderType entityTranslucentEmissive(ResourceLocation tex) { return new RenderType("entity_translucent_emissive", tex); }
    public static RenderType eyes(ResourceLocation tex) { return new RenderType("eyes", tex); }
    public static RenderType lightning() { return LIGHTNING; }
    public static RenderType textBackground() { return TEXT_BACKGROUND; }

    @Override public String toString() { return texture == null ? name : name + "[" + texture + "]"; }
}
