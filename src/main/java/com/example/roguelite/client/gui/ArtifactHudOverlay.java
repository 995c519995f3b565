/*
 * Draws a bottom-right HUD panel for the selected active artifact, reading the owned list,
 * cooldown map and selection from ClientArtifactData on every call. It draws nothing when there is
 * no player, when any screen is open, when no non-passive artifact is owned, or when the selection
 * is null or passive. The panel shows the icon and name, then either the use-key hint or the
 * remaining cooldown with a progress bar. When more than one active artifact is owned, it adds a
 * switch hint showing the selection's position.
 */
package com.example.roguelite.client.gui;

import com.example.roguelite.artifact.ArtifactType;
import com.example.roguelite.client.ClientArtifactData;
import com.example.roguelite.client.ModKeyBindings;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;

public final class ArtifactHudOverlay {

    private ArtifactHudOverlay() {}

    public static void render(GuiGraphics graphics, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Cacher quand un écran est ouvert (menu pause, inventaire, etc.)
        if (mc.screen != null) return;

        List<ArtifactType> owned = ClientArtifactData.getOwned();
        if (owned.isEmpty()) return;

        // Owned order is kept, so the position shown in the switch hint follows the owned list.
        List<ArtifactType> manual = owned.stream()
                .filter(t -> !t.isPassive())
                .toList();
        if (manual.isEmpty()) return;

        Map<ArtifactType, Integer> cooldowns = ClientArtifactData.getCooldowns();
        ArtifactType selected = ClientArtifactData.getSelectedArtifact();
        if (selected == null || selected.isPassive()) return;

        int screenW = graphics.guiWidth();
        int screenH = graphics.guiHeight();

        // A type with no entry in the map counts as ready.
        int cdRemaining = cooldowns.getOrDefault(selected, 0);
        boolean onCd = cdRemaining > 0;
        int artColor = getColor(selected);
        String name = getArtifactName(selected);
        int nameWidth = mc.font.width(name);
        // The 22 px on the left are the icon column. A 60 px name gives max(80, 120) + 22 = 142.
        int panelWidth = Math.max(nameWidth + 20, 120) + 22;
        int panelHeight = 32;
        // Anchored 10 px from the right edge and 60 px above the bottom edge.
        int x = screenW - panelWidth - 10;
        int y = screenH - 60;

        // Fond
        int bgColor = onCd ? 0xBB222222 : 0xBB111122;
        graphics.fill(x, y, x + panelWidth, y + panelHeight, bgColor);

        // Bordure colorée
        int borderColor = onCd ? ((artColor & 0x00FFFFFF) | 0x66000000) : artColor;
        graphics.fill(x, y, x + panelWidth, y + 2, borderColor);
        graphics.fill(x, y + panelHeight - 2, x + panelWidth, y + panelHeight, borderColor);
        graphics.fill(x, y, x + 2, y + panelHeight, borderColor);
        graphics.fill(x + panelWidth - 2, y, x + panelWidth, y + panelHeight, borderColor);

        int nameColor = onCd ? 0xFF888888 : artColor;
        if (onCd) {
            // The shader colour dims the icon while on cooldown; it is reset to white right after
            // the icon so later draws are not tinted.
            graphics.setColor(0.55f, 0.55f, 0.55f, 1f);
        }
        ArtifactInfo.drawIcon(graphics, selected, x + 6, y + 8, 16);
        graphics.setColor(1f, 1f, 1f, 1f);
        // Text is centred in the area to the right of the icon column.
        int textX = x + 22 + (panelWidth - 22) / 2;
        graphics.drawCenteredString(mc.font, name, textX, y + 5, nameColor);

        if (!onCd) {
            String useKey = ModKeyBindings.ARTIFACT_USE.getTranslatedKeyMessage().getString();
            graphics.drawCenteredString(mc.font,
                    "[" + useKey + "] " + I18n.get("gui.roguelite.activate_short"), textX, y + 18, 0xFF00FF00);
        } else {
            // Rounds ticks up to whole seconds: 20 ticks show 1 s, 21 ticks show 2 s.
            int seconds = (cdRemaining + 19) / 20;
            String cdText = "CD: " + seconds + "s";
            graphics.drawCenteredString(mc.font, cdText, textX, y + 18, 0xFFFF4444);

            // Barre de cooldown
            float progress = 1.0f - (float) cdRemaining / selected.getCooldownTicks();
            int barX = x + 4;
            int barMaxW = panelWidth - 8;
            int barW = (int) (progress * barMaxW);
            graphics.fill(barX, y + panelHeight - 4, barX + barMaxW, y + panelHeight - 2, 0x44FFFFFF);
            graphics.fill(barX, y + panelHeight - 4, barX + barW, y + panelHeight - 2, artColor);
        }

        if (manual.size() > 1) {
            String switchKey = ModKeyBindings.ARTIFACT_SWITCH.getTranslatedKeyMessage().getString();
            String cycleHint = "[" + switchKey + "] " + I18n.get("gui.roguelite.change_short")
                    + " (" + (manual.indexOf(selected) + 1) + "/" + manual.size() + ")";
            int hintWidth = mc.font.width(cycleHint);
            // Right-aligned 4 px inside the panel edge and drawn 11 px above the panel, without a
            // shadow.
            graphics.drawString(mc.font, cycleHint, x + panelWidth - hintWidth - 4, y - 11, 0xFFAAAA00, false);
        }
    }

    static String getArtifactName(ArtifactType type) {
        return ArtifactInfo.name(type);
    }

    static int getColor(ArtifactType type) {
        return ArtifactInfo.color(type);
    }
}
