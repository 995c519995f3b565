// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.gui.components;

/** The F3 screen: shown or not. */
public class DebugScreenOverlay {
    private boolean show;
    public boolean showDebugScreen() { return show; }
    public void toggleOverlay() { show = !show; }
}
