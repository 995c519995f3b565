// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package com.mojang.blaze3d.pipeline;

import java.awt.image.BufferedImage;

/** The frame buffer: here a java.awt image the GUI is drawn into. */
public class RenderTarget {
    public final int width, height;
    public final BufferedImage image;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }
}
