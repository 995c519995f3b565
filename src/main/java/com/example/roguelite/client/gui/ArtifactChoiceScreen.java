/*
 * Shows up to three artifact offers as animated cards and sends the player's pick to the server.
 * init() sizes the cards from the screen width and pre-wraps each name and description at card
 * width; render() then darkens the screen, draws the title and hint, and draws each card using
 * those stored lines. A left click on a card or the keys 1 to 3 (top row or keypad) all go through
 * pick(). pick() ignores input for the first 400 ms and after the first accepted pick, sends the
 * chosen index, plays a click and closes the screen. Escape does not close the screen, and the
 * game is not paused.
 */
package com.example.roguelite.client.gui;

import com.example.roguelite.artifact.ArtifactData;
import com.example.roguelite.artifact.ArtifactType;
import com.example.roguelite.network.C2SPickArtifactPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

public class ArtifactChoiceScreen extends Screen {

    /** Délai d'armement : avant lui, clics et touches ne sélectionnent rien. */
    private static final long ARM_MS = 400;
    private static final int PAD = 8;

    private final List<ArtifactData> choices;
    /**
     * Taken when the screen is built; it drives both the animation clock in render() and the
     * arming delay in pick().
     */
    private final long openedAt = Util.getMillis();

    private int cardW;
    private int cardH;
    private int gap;
    private int startX;
    private int cardY;

    // Lignes pré-découpées à la largeur des cartes (≤ 3 cartes)
    private final List<List<FormattedCharSequence>> nameLines = new ArrayList<>();
    private final List<List<FormattedCharSequence>> descLines = new ArrayList<>();

    private boolean picked;

    public ArtifactChoiceScreen(List<ArtifactData> choices) {
        super(Component.translatable("gui.roguelite.artifact_choice"));
        // Keeps at most three cards, matching the three number keys; subList returns a view of the
        // caller's list, not a copy.
        this.choices = choices.size() > 3 ? choices.subList(0, 3) : choices;
    }

    @Override
    protected void init() {
        super.init();
        // Never below 1, so an empty list does not divide by zero and the layout is still sized
        // for one card.
        int n = Math.max(1, choices.size());
        gap = 14;
        // Worked example: width 480 with three cards gives (480 - 40 - 28) / 3 = 137, inside
        // 96..140. Width 300 gives 77, which is raised to 96, so the row is 316 px wide and startX
        // becomes -8.
        cardW = Mth.clamp((width - 40 - gap * (n - 1)) / n, 96, 140);
        nameLines.clear();
        descLines.clear();
        // Starting at 1 reserves one line per section even when a name or description wraps to
        // nothing.
        int maxName = 1;
        int maxDesc = 1;
        for (ArtifactData c : choices) {
            List<FormattedCharSequence> name = font.split(
                    Component.literal(ArtifactInfo.name(c.type())).withStyle(ChatFormatting.BOLD),
                    cardW - PAD * 2);
            List<FormattedCharSequence> desc = font.split(
                    Component.literal(ArtifactInfo.desc(c.type())),
                    cardW - PAD * 2);
            nameLines.add(name);
            descLines.add(desc);
            maxName = Math.max(maxName, name.size());
            maxDesc = Math.max(maxDesc, desc.size());
        }
        // en-tête (orbe + badge) + noms + séparateur + desc + marge + footer
        cardH = 78 + maxName * 10 + 10 + maxDesc * 10 + 12 + 16;
        int total = n * cardW + (n - 1) * gap;
        startX = (width - total) / 2;
        // The 34 px above cardY hold the title (drawn at cardY - 34) and the hint (at cardY - 18);
        // the floor of 36 keeps the title on screen.
        cardY = Math.max(36, (height - (34 + cardH)) / 2 + 34);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Escape is disabled, so the screen closes only through pick().
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // assombrissement géré dans render()
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Seconds since opening; used for the entrance cascade, the border pulse and the icon bob.
        float time = (Util.getMillis() - openedAt) / 1000f;

        // halo d'assombrissement sur l'écran de jeu
        g.fillGradient(0, 0, width, height, 0xE0000000, 0xF0080500);

        // titre agrandi
        g.pose().pushPose();
        // Translate comes before scale, so the 1.5× title is centred on (width / 2, cardY - 34)
        // and drawn at the local origin.
        g.pose().translate(width / 2f, cardY - 34, 0);
        g.pose().scale(1.5f, 1.5f, 1f);
        g.drawCenteredString(font, title.copy().withStyle(ChatFormatting.BOLD), 0, 0, 0xFFFFAA22);
        g.pose().popPose();
        g.drawCenteredString(font, Component.translatable("gui.roguelite.augment_hint"),
                width / 2, cardY - 18, 0xFF9A9AA8);

        // Hover is tested once per frame with the same bounds mouseClicked uses, and is then
        // passed to each card as a flag.
        int hovered = hoveredCard(mouseX, mouseY);
        for (int i = 0; i < choices.size(); i++) {
            renderCard(g, i, hovered == i, time);
        }

        super.render(g, mouseX, mouseY, partialTick);
    }

    private void renderCard(GuiGraphics g, int i, boolean hover, float time) {
        ArtifactType type = choices.get(i).type();
        int accent = ArtifactInfo.color(type) | 0xFF000000;

        // apparition en cascade (montée)
        float t = Mth.clamp((time - i * 0.08f) / 0.28f, 0f, 1f);
        // Cubic ease-out: t = 0.5 gives 0.875, so the card sits round(0.125 × 24) = 3 px below its
        // rest position.
        float ease = 1f - (1f - t) * (1f - t) * (1f - t);
        int x = startX + i * (cardW + gap);
        // Hover lifts the card 3 px; hoveredCard extends its top edge by 3 px to cover this lift.
        int y = cardY + Math.round((1f - ease) * 24f) - (hover ? 3 : 0);
        int x1 = x + cardW;
        int y1 = y + cardH;

        // pulse léger de la bordure et du halo
        float pulse = 0.5f + 0.5f * Mth.sin(time * 3f + i * 1.3f);
        // pulse runs from 0 to 1, so the border moves up to 30% toward white; the 1.3 rad phase
        // step per card keeps the cards out of step.
        int border = mix(accent, 0xFFFFFFFF, pulse * 0.3f);

        // halo externe (teinté de la couleur de l'artefact)
        g.pose().pushPose();
        // Raising the hovered card's z by 50 makes its glow and content draw over the glows of
        // neighbouring cards.
        g.pose().translate(0, 0, hover ? 50 : 0);
        // Alpha is 0x70 on hover, otherwise 0x18 to 0x38 following the pulse; RGB comes from the
        // accent colour.
        int glow = ((hover ? 0x70 : (int) (0x18 + 0x20 * pulse)) << 24) | (accent & 0xFFFFFF);
        g.fill(x - 3, y - 3, x1 + 3, y1 + 3, glow);
        // ombre portée
        g.fill(x + 3, y + 4, x1 + 3, y1 + 4, 0x60000000);
        // bordure
        g.fill(x - 1, y - 1, x1 + 1, y1 + 1, border);
        // fond en dégradé (header légèrement plus lumineux)
        g.fillGradient(x, y, x1, y1, mix(0xFF16161C, accent, 0.28f), 0xFF0E0E12);
        // liseré supérieur
        g.fill(x, y, x1, y + 1, mix(accent, 0xFFFFFFFF, 0.35f));

        // orbe emblématique
        int cx = x + cardW / 2;
        int cy = y + 12;
        int r = 22;
        // Three nested fills, 44 px square starting at cy, form a one-pixel accent rim, a dark
        // ring and a tinted inner panel.
        g.fill(cx - r, cy, cx + r, cy + 44, mix(0xFF000000, accent, 0.30f));
        g.fill(cx - r + 1, cy + 1, cx + r - 1, cy + 43, 0xFF101014);
        g.fill(cx - r + 2, cy + 2, cx + r - 2, cy + 42, mix(0xFF101014, accent, 0.18f));
        float bob = hover ? Mth.sin(time * 6f) * 1.5f : 0f;
        // The 32 px icon sits 6 px down inside the 44 px box, which centres it; on hover it bobs
        // ±1.5 px.
        ArtifactInfo.drawIcon(g, type, cx - 16, cy + 6 + bob, 32);

        // 44 px of orb plus an 8 px gap.
        cy += 52;
        // badge passif / actif + cooldown
        Component kind = Component.literal(ArtifactInfo.kind(type).toUpperCase());
        // Badge width is the text width plus 10 px, giving 5 px of padding on each side.
        int kw = font.width(kind) + 10;
        int kindColor = type.isPassive() ? 0xFFB8B8C6 : 0xFF7CFFA0;
        g.fill(cx - kw / 2, cy - 2, cx + kw / 2, cy + 10, 0x55000000 | (accent & 0xFFFFFF));
        g.drawCenteredString(font, kind, cx, cy, kindColor);

        cy += 16;
        for (FormattedCharSequence line : nameLines.get(i)) {
            g.drawCenteredString(font, line, cx, cy, accent);
            cy += 10;
        }

        // Names end, a 3 px gap follows, then the separator, then 7 px before the description.
        cy += 3;
        // filet séparateur
        g.fill(x + 14, cy, x1 - 14, cy + 1, 0x70000000 | (accent & 0xFFFFFF));
        cy += 7;

        for (FormattedCharSequence line : descLines.get(i)) {
            g.drawCenteredString(font, line, cx, cy, 0xFFD2D2DC);
            cy += 10;
        }

        // footer : raccourci + appel à l'action
        int fy = y1 - 16;
        // The footer band covers the bottom 19 px inside the border and is tinted with the accent
        // colour only while hovered.
        g.fill(x + 1, fy - 3, x1 - 1, y1 - 1, hover ? (0x60000000 | (accent & 0xFFFFFF)) : 0x40000000);
        // The number shown is i + 1, which matches the keys keyPressed maps back to index i.
        Component foot = Component.literal("[" + (i + 1) + "]  ")
                .withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.translatable("gui.roguelite.choose")
                        .withStyle(hover ? ChatFormatting.WHITE : ChatFormatting.GRAY));
        g.drawCenteredString(font, foot, cx, fy + 1, 0xFFFFFFFF);

        // Pops the pose pushed before the glow, which also undoes the hover z lift.
        g.pose().popPose();
    }

    private int hoveredCard(double mx, double my) {
        for (int i = 0; i < choices.size(); i++) {
            int x = startX + i * (cardW + gap);
            // Uses the resting cardY, so the entrance offset is ignored for hit testing.
            if (mx >= x && mx < x + cardW && my >= cardY - 3 && my < cardY + cardH) {
                return i;
            }
        }
        return -1;
    }

    private void pick(int index) {
        // Rejects a second pick, an index with no card (for example key 3 when only two choices
        // exist), and any input within ARM_MS of opening.
        if (picked || index < 0 || index >= choices.size() || Util.getMillis() - openedAt < ARM_MS) {
            return;
        }
        // Set before the packet is sent, so no later click or key can send a second choice.
        picked = true;
        PacketDistributor.sendToServer(new C2SPickArtifactPayload(index));
        if (minecraft != null) {
            minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
        }
        onClose();
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Default handling runs first; only a click it does not consume can select a card.
        if (super.mouseClicked(mx, my, button)) {
            return true;
        }
        // Only the primary mouse button (0) selects a card.
        if (button == 0) {
            int i = hoveredCard(mx, my);
            if (i >= 0) {
                pick(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Maps keys 1..3 to indices 0..2. The key is reported as handled even when pick() rejects
        // it.
        if (key >= org.lwjgl.glfw.GLFW.GLFW_KEY_1 && key <= org.lwjgl.glfw.GLFW.GLFW_KEY_3) {
            pick(key - org.lwjgl.glfw.GLFW.GLFW_KEY_1);
            return true;
        }
        if (key >= org.lwjgl.glfw.GLFW.GLFW_KEY_KP_1 && key <= org.lwjgl.glfw.GLFW.GLFW_KEY_KP_3) {
            pick(key - org.lwjgl.glfw.GLFW.GLFW_KEY_KP_1);
            return true;
        }
        // All other keys, including Escape, go to default handling; Escape does nothing because
        // shouldCloseOnEsc is false.
        return super.keyPressed(key, scan, mods);
    }

    /** Mélange linéaire des composantes RGB de deux ARGB, alpha de a conservé (t ∈ [0,1]). */
    private static int mix(int a, int b, float t) {
        int r = (int) Mth.lerp(t, (a >> 16) & 0xFF, (b >> 16) & 0xFF);
        int gg = (int) Mth.lerp(t, (a >> 8) & 0xFF, (b >> 8) & 0xFF);
        int bl = (int) Mth.lerp(t, a & 0xFF, b & 0xFF);
        // Each channel is truncated by the int cast. For example, mix(0xFF000000, 0xFF3399FF,
        // 0.3f) gives channels 15, 45, 76, so the result is 0xFF0F2D4C.
        return (a & 0xFF000000) | (r << 16) | (gg << 8) | bl;
    }
}
