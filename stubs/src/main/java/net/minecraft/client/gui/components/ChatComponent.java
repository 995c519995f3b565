// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** The chat box: recent messages, shown for 10 seconds each above the hotbar. */
public class ChatComponent {
    private record Line(Component text, int addedAt) {}
    private final List<Line> lines = new ArrayList<>();
    private int ticks;

    /**
     * Never trimmed here; the game's chat keeps at most 100 messages.
     */
    public void addMessage(Component message) { lines.add(0, new Line(message, ticks)); }
    public void tick() { ticks++; }
    public List<Component> getRecentChat() { return lines.stream().map(Line::text).toList(); }

    public void render(GuiGraphics g, Font font, int bottom) {
        int y = bottom;
        for (int i = 0; i < Math.min(10, lines.size()); i++) {
            Line l = lines.get(i);
            // No fade-out here.
            if (ticks - l.addedAt() > 200) break;
            y -= 9;
            g.fill(2, y, 322, y + 9, 0x80000000);
            g.drawString(font, l.text(), 4, y + 1, 0xFFFFFFFF, true);
        }
    }
}
