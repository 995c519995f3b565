package com.example.roguelite.client.gui;

import com.example.roguelite.dungeon.DungeonDimension;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Full-screen cloak overlay drawn while the player is invisible inside the dungeon
 * dimension, as a soft purple vignette that fades in as the effect takes hold and
 * out as the effect nears its end, with a gentle shimmer pulse.
 */
public final class VeilOverlay {

    private VeilOverlay() {}

    // Time at which the current veil was first drawn, or -1 while there is none.
    private static float veilSince = -1.0F;

    /**
     * Draws nothing unless a player and level exist, the GUI is shown, the level is the dungeon
     * dimension and the player has invisibility.
     */
    public static void render(GuiGraphics g, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.options.hideGui) return;
        if (!DungeonDimension.is(mc.level)) return;

        MobEffectInstance veil = mc.player.getEffect(MobEffects.INVISIBILITY);
        if (veil == null) {
            veilSince = -1.0F;
            return;
        }

        int width = g.guiWidth();
        int height = g.guiHeight();
        // Adding partialTick keeps the shimmer smooth between ticks.
        float time = mc.player.tickCount + partialTick;
        if (veilSince < 0.0F || time < veilSince) veilSince = time;

        // Fade in over a few ticks, out as the effect ends; faint shimmer.
        float end = veil.isInfiniteDuration() ? 1.0F : Mth.clamp(veil.getDuration() / 20.0F, 0.0F, 1.0F);
        float begin = Mth.clamp((time - veilSince) / 6.0F, 0.0F, 1.0F);
        float shimmer = 0.85F + 0.15F * Mth.sin(time * 0.15F);
        int peak = 150; // max overlay alpha
        int alpha = (int) (peak * end * begin * shimmer);
        // Skips drawing when the overlay would be barely visible.
        if (alpha <= 2) return;
        // Alpha is at most 150, so it fits in the top byte above the RGB colour.
        int purple = (alpha << 24) | 0x1A0830;
        // Same colour at zero alpha, so the gradients fade only in opacity.
        int clear = 0x001A0830;

        // Top and bottom vignette as gradient bands.
        int band = Math.max(24, Math.min(width, height) / 6);
        // The band is at least 24 px, or one sixth of the shorter side; a 480x270 screen gives 45.
        g.fillGradient(0, 0, width, band, purple, clear);
        g.fillGradient(0, height - band, width, height, clear, purple);

        // Left/right edge bands drawn as thin vertical stacks via blended fill.
        for (int i = 0; i < 12; i++) {
            // Each strip's x1 is the next strip's x0, so the 12 strips tile the band without gaps.
            int x0 = band * i / 12;
            int x1 = band * (i + 1) / 12;
            // Opacity falls linearly from 23/24 of alpha at the outer strip to 1/24 at the inner
            // one.
            int cellAlpha = (int) (alpha * (1.0F - (i + 0.5F) / 12.0F));
            int col = (cellAlpha << 24) | 0x1A0830;
            g.fill(x0, 0, x1, height, col);
            g.fill(width - x1, 0, width - x0, height, col);
        }
    }
}
