/*
 * Shows a modal summary when a run ends, built from one server payload that is kept for the
 * screen's lifetime. init places two buttons, and each one sends a request to the server and then
 * closes the screen. render paints a dark tint, a fixed-size centered panel, the floor reached, a
 * two-column grid of stats and the coins line, then calls super.render so the buttons draw on top.
 * The world keeps running behind it, and the default background is replaced by the tint.
 */
package com.example.roguelite.client.gui;

import com.example.roguelite.network.C2SOpenPermanentShopPayload;
import com.example.roguelite.network.C2SRestartRunPayload;
import com.example.roguelite.network.S2COpenRunEndScreenPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * End-of-run summary: the floor reached, the run's stats and the coins earned,
 * with buttons to open the permanent shop or to restart
 * ({@link C2SRestartRunPayload}).
 *
 * <p>The stats shown are read from the server's payload, never recomputed here.
 */
public class RunEndScreen extends Screen {

    /**
     * Fixed panel size in GUI pixels; left() and top() center it, with top shifted up 10.
     */
    private static final int W = 280;
    private static final int H = 210;

    private final S2COpenRunEndScreenPayload data;

    public RunEndScreen(S2COpenRunEndScreenPayload data) {
        super(Component.translatable("gui.roguelite.run_end.title"));
        this.data = data;
    }

    private int left() { return (this.width - W) / 2; }
    private int top()  { return (this.height - H) / 2 - 10; }

    @Override
    protected void init() {
        // Screen calls init again on resize, so button positions are recomputed from the new width
        // and height each time.
        super.init();
        int x = left(), y = top();

        // "Shop" asks the server to open the permanent shop, then closes.
        addRenderableWidget(Button.builder(
                        Component.translatable("gui.roguelite.run_end.shop"), b -> {
                            PacketDistributor.sendToServer(new C2SOpenPermanentShopPayload());
                            onClose();
                        })
                .bounds(x + 20, y + H - 28, 110, 20).build());

        // Mirrors the shop button on the right: its left edge at W - 130 plus its 110-pixel width
        // ends 20 pixels inside the panel, on the same row 28 pixels above the bottom.
        addRenderableWidget(Button.builder(
                        Component.translatable("gui.roguelite.run_end.restart"), b -> {
                            PacketDistributor.sendToServer(new C2SRestartRunPayload());
                            onClose();
                        })
                .bounds(x + W - 130, y + H - 28, 110, 20).build());
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // No default (blurred) background — render() draws its own tint over the world.
    }

    // Keep the simulation ticking behind the screen instead of freezing the world.
    @Override public boolean isPauseScreen() { return false; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // A dark tint over the world, without a blur shader (see renderBackground).
        g.fill(0, 0, width, height, 0xCC000000);

        int x = left(), y = top();
        // panel
        g.fill(x - 1, y - 1, x + W + 1, y + H + 1, 0xFF0E0E12);
        g.fill(x, y, x + W, y + H, 0xFF22222A);
        // Header band, 30 pixels tall, behind the title and the floor line.
        g.fill(x, y, x + W, y + 30, 0xFF2E1E3A);

        g.drawCenteredString(this.font, this.title, width / 2, y + 7, 0xFFFFFFFF);
        g.drawCenteredString(this.font,
                Component.translatable("gui.roguelite.run_end.floor", data.waveReached()),
                width / 2, y + 18, 0xFFC9A0FF);

        // ── Stats ─────────────────────────────────────────────────────────────
        int seconds = data.stat(8);
        // Treated as a count of seconds with zero-padded seconds: 125 shows 2:05.
        String time = String.format("%d:%02d", seconds / 60, seconds % 60);

        // Each row pairs a translation key with its value; stat indices 0 to 9 are read in order,
        // with index 8 shown as the formatted time.
        String[][] rows = {
                {"gui.roguelite.run_end.kills", String.valueOf(data.stat(0))},
                {"gui.roguelite.run_end.elites", String.valueOf(data.stat(1))},
                {"gui.roguelite.run_end.bosses", String.valueOf(data.stat(2))},
                {"gui.roguelite.run_end.dealt", String.valueOf(data.stat(3))},
                {"gui.roguelite.run_end.taken", String.valueOf(data.stat(4))},
                {"gui.roguelite.run_end.downs", String.valueOf(data.stat(5))},
                {"gui.roguelite.run_end.rooms", String.valueOf(data.stat(6))},
                {"gui.roguelite.run_end.chests", String.valueOf(data.stat(7))},
                {"gui.roguelite.run_end.time", time},
                {"gui.roguelite.run_end.ascension", String.valueOf(data.stat(9))},
        };

        int col1 = x + 24, col2 = x + W / 2 + 8;
        for (int i = 0; i < rows.length; i++) {
            // Even entries go in the left column and odd ones in the right, two per line, 16
            // pixels apart: entry 5 lands on the right at y + 72, and ten entries end at y + 104,
            // above the divider.
            int cx = (i % 2 == 0) ? col1 : col2;
            int cy = y + 40 + (i / 2) * 16;
            g.drawString(this.font, Component.translatable(rows[i][0]), cx, cy, 0xFFB8B8C4, false);
            // Values are right-aligned to end 100 pixels after where their label starts.
            g.drawString(this.font, rows[i][1], cx + 100 - this.font.width(rows[i][1]), cy, 0xFFFFFFFF, false);
        }

        // ── Coins granted ────────────────────────────────────────────────────
        g.fill(x + 20, y + H - 62, x + W - 20, y + H - 61, 0xFF44444E);
        g.drawCenteredString(this.font,
                Component.translatable("gui.roguelite.run_end.coins", data.coinsEarned()),
                width / 2, y + H - 52, 0xFFFFD54F);

        // Called last so the buttons draw over the panel.
        super.render(g, mouseX, mouseY, partialTick);
    }
}
