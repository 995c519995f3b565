// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

/** Names of the host's own HUD layers, in drawing order. */
public final class VanillaGuiLayers {
    /**
     * Only a subset of NeoForge's layers; others there, such as CROSSHAIR, have no constant here.
     */
    public static final ResourceLocation HOTBAR = id("hotbar");
    public static final ResourceLocation PLAYER_HEALTH = id("player_health");
    public static final ResourceLocation FOOD_LEVEL = id("food_level");
    public static final ResourceLocation BOSS_OVERLAY = id("boss_overlay");
    public static final ResourceLocation OVERLAY_MESSAGE = id("overlay_message");
    public static final ResourceLocation TITLE = id("title");
    public static final ResourceLocation CHAT = id("chat");
    public static final ResourceLocation DEBUG_OVERLAY = id("debug_overlay");

    private VanillaGuiLayers() {}
    private static ResourceLocation id(String path) { return ResourceLocation.withDefaultNamespace(path); }
}
