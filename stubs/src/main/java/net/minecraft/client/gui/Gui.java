// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The in-game HUD. Each layer fires RenderGuiLayerEvent.Pre first and is skipped when cancelled; the
 * host's own layers are plain: hotbar, 10 heart boxes, 10 food boxes, boss bars (the player's, each a bar in its
 * colour with its name above, from the top of the screen), action bar, title, chat, F3 text.
 */
public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();
    /** Height taken at the bottom left / right by the layers drawn so far this frame. */
    public int leftHeight, rightHeight;
    private Component overlayMessage, title, subtitle;
    private int overlayTime, titleTime;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    public ChatComponent getChat() { return chat; }
    /**
     * The animate flag is ignored and the message always draws white, where Minecraft cycles its
     * colour when the flag is set.
     */
    public void setOverlayMessage(Component message, boolean animate) { overlayMessage = message; overlayTime = 60; }
    /**
     * Shown for a flat 70 ticks with no fade, where Minecraft times titles from its fade-in, stay
     * and fade-out settings.
     */
    public void setTitle(Component title) { this.title = title; titleTime = 70; }
    public void setSubtitle(Component subtitle) { this.subtitle = subtitle; }

    public void tick() {
        chat.tick();
        if (overlayTime > 0 && --overlayTime == 0) overlayMessage = null;
        if (titleTime > 0 && --titleTime == 0) title = subtitle = null;
    }

    /**
     * Only these eight layers are drawn, in this order, with no crosshair, experience, armour, air
     * or mod-registered layers, where NeoForge draws every registered layer.
     */
    public void render(GuiGraphics g, DeltaTracker delta) {
        leftHeight = rightHeight = 39;
        layer(VanillaGuiLayers.HOTBAR, g, delta);
        layer(VanillaGuiLayers.PLAYER_HEALTH, g, delta);
        layer(VanillaGuiLayers.FOOD_LEVEL, g, delta);
        layer(VanillaGuiLayers.BOSS_OVERLAY, g, delta);
        layer(VanillaGuiLayers.OVERLAY_MESSAGE, g, delta);
        layer(VanillaGuiLayers.TITLE, g, delta);
        layer(VanillaGuiLayers.CHAT, g, delta);
        layer(VanillaGuiLayers.DEBUG_OVERLAY, g, delta);
    }

    private void layer(ResourceLocation name, GuiGraphics g, DeltaTracker delta) {
        // No RenderGuiLayerEvent.Post follows a layer, unlike NeoForge, which posts one after each
        // layer it draws.
        if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(name, g, delta)).isCanceled()) return;
        Player p = minecraft.player;
        Font font = minecraft.font;
        int w = g.guiWidth(), h = g.guiHeight();
        if (name.equals(VanillaGuiLayers.HOTBAR) && p != null) {
            g.fill(w / 2 - 91, h - 22, w / 2 + 91, h, 0xC0202020);
            for (int i = 0; i < 9; i++) {
                int x = w / 2 - 90 + i * 20;
                if (i == p.getInventory().selected) g.fill(x - 1, h - 23, x + 21, h + 1, 0xFFE0E0E0);
                g.fill(x + 1, h - 21, x + 19, h - 1, 0xFF404040);
                g.renderItem(p.getInventory().getItem(i), x + 2, h - 19);
                g.renderItemDecorations(font, p.getInventory().getItem(i), x + 2, h - 19);
            }
        } else if (name.equals(VanillaGuiLayers.PLAYER_HEALTH) && p != null) {
            int hp = (int) Math.ceil(p.getHealth()), y = h - leftHeight;
            // Always ten boxes filled from current health, ignoring max health, absorption and
            // effects, unlike Minecraft's hearts.
            for (int i = 0; i < 10; i++) {
                int x = w / 2 - 91 + i * 8;
                g.fill(x, y, x + 7, y + 7, 0xFF200000);
                if (hp > i * 2) g.fill(x + 1, y + 1, hp > i * 2 + 1 ? x + 6 : x + 3, y + 6, 0xFFE02020);
            }
            leftHeight += 10;
        } else if (name.equals(VanillaGuiLayers.FOOD_LEVEL) && p != null) {
            int food = p.getFoodData().getFoodLevel(), y = h - rightHeight;
            for (int i = 0; i < 10; i++) {
                int x = w / 2 + 91 - 8 - i * 8;
                g.fill(x, y, x + 7, y + 7, 0xFF201000);
                if (food > i * 2) g.fill(food > i * 2 + 1 ? x + 1 : x + 4, y + 1, x + 6, y + 6, 0xFFC08030);
            }
            rightHeight += 10;
        } else if (name.equals(VanillaGuiLayers.BOSS_OVERLAY) && p instanceof LocalPlayer lp && lp.source() instanceof ServerPlayer sp) {
            int y = 12;
            for (ServerBossEvent e : sp.bossEvents()) {
                if (!e.isVisible()) continue;
                int color = switch (e.getColor()) {
                    case BLUE -> 0xFF2A7FE0;
                    case RED -> 0xFFD02828;
                    case YELLOW -> 0xFFE0C020;
                    case PURPLE -> 0xFF9A3AD8;
                };
                g.fill(w / 2 - 91, y, w / 2 + 91, y + 5, 0xFF303030);
                g.fill(w / 2 - 91, y, w / 2 - 91 + Math.round(182 * e.getProgress()), y + 5, color);
                g.drawCenteredString(font, e.getName(), w / 2, y - 9, 0xFFFFFFFF);
                y += 19;
            }
        } else if (name.equals(VanillaGuiLayers.OVERLAY_MESSAGE) && overlayMessage != null) {
            g.drawCenteredString(font, overlayMessage, w / 2, h - 68, 0xFFFFFFFF);
        } else if (name.equals(VanillaGuiLayers.TITLE) && title != null) {
            g.pose().pushPose();
            g.pose().translate(w / 2.0F, h / 2.0F, 0);
            g.pose().scale(4, 4, 1);
            g.drawCenteredString(font, title, 0, -10, 0xFFFFFFFF);
            g.pose().popPose();
            if (subtitle != null) {
                g.pose().pushPose();
                g.pose().translate(w / 2.0F, h / 2.0F, 0);
                g.pose().scale(2, 2, 1);
                g.drawCenteredString(font, subtitle, 0, 5, 0xFFFFFFFF);
                g.pose().popPose();
            }
        } else if (name.equals(VanillaGuiLayers.CHAT)) {
            chat.render(g, font, h - 48);
        } else if (name.equals(VanillaGuiLayers.DEBUG_OVERLAY) && minecraft.getDebugOverlay().showDebugScreen() && p != null) {
            g.drawString(font, String.format("XYZ: %.3f / %.3f / %.3f", p.getX(), p.getY(), p.getZ()), 2, 2, 0xFFE0E0E0, true);
            g.drawString(font, "Dimension: " + p.level().dimension().location(), 2, 11, 0xFFE0E0E0, true);
        }
    }
}
