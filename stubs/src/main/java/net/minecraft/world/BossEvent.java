// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

/** A boss bar's state. */
public abstract class BossEvent {
    protected Component name;
    protected float progress = 1.0F;
    protected BossBarColor color;
    protected BossBarOverlay overlay;
    protected boolean darkenScreen;
    protected boolean visible = true;

    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public Component getName() { return name; }
    public void setName(Component name) { this.name = name; }
    public float getProgress() { return progress; }
    public void setProgress(float progress) { this.progress = progress; }
    public BossBarColor getColor() { return color; }
    public void setColor(BossBarColor color) { this.color = color; }
    public BossBarOverlay getOverlay() { return overlay; }
    public boolean shouldDarkenScreen() { return darkenScreen; }
    public BossEvent setDarkenScreen(boolean darken) { this.darkenScreen = darken; return this; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }

    /**
     * Only some of the game's values: PINK, GREEN and WHITE, and the 6, 12 and 20 notch overlays,
     * are absent.
     */
    public enum BossBarColor { BLUE, RED, YELLOW, PURPLE }
    public enum BossBarOverlay { PROGRESS, NOTCHED_10 }
}
