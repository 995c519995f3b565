// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

/**
 * 2D drawing in GUI units onto a java.awt image: the pose stack's x/y part is the transform, colours are
 * ARGB. Textures are not loaded: a blit is a flat rectangle coloured from the texture's name, an item a
 * small labelled box.
 */
public class GuiGraphics {
    private static boolean glyphs = true;
    private final Graphics2D g;
    private final AffineTransform base;
    private final int width, height;
    private final PoseStack pose = new PoseStack();
    private float tr = 1, tg = 1, tb = 1, ta = 1;

    public GuiGraphics(Graphics2D g, int guiWidth, int guiHeight, double guiScale) {
        this.g = g;
        this.width = guiWidth;
        this.height = guiHeight;
        this.base = AffineTransform.getScaleInstance(guiScale, guiScale);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public PoseStack pose() { return pose; }

    /** Tints everything drawn after it (1,1,1,1 resets). */
    public void setColor(float r, float g, float b, float a) { tr = r; tg = g; tb = b; ta = a; }

    private void apply() {
        Matrix4f m = pose.last().pose();
        AffineTransform t = new AffineTransform(base);
        // Only the pose's x/y scale, shear and translation are applied and z is dropped, so a z
        // offset such as the tooltip's 400 lifts nothing and later draws always cover earlier
        // ones, where Minecraft depth-tests GUI drawing by z.
        t.concatenate(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        g.setTransform(t);
    }

    private Color color(int argb) {
        return new Color(Math.round((argb >> 16 & 255) * tr), Math.round((argb >> 8 & 255) * tg), Math.round((argb & 255) * tb),
                Math.round((argb >>> 24) * ta));
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        apply();
        g.setColor(color(argb));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {
        apply();
        g.setPaint(new GradientPaint(0, Math.min(y0, y1), color(top), 0, Math.max(y0, y1), color(bottom)));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
        g.setPaint(null);
    }

    /** A texture drawn as a flat rectangle in a colour derived from its name. */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        fill(x, y, x + w, y + h, 0xFF000000 | tone(texture.toString()));
    }

    private static int tone(String name) {
        int h = name.hashCode();
        return 0x404040 + (h & 0x7F7F7F);
    }

    /** An item as a 16x16 box in a colour from its id, with the id's first letter. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String name = id == null ? "?" : id.getPath();
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | tone(name));
        fill(x + 1, y + 14, x + 15, y + 15, 0x60000000);
        drawString(null, name.substring(0, 1).toUpperCase(), x + 5, y + 4, 0xFFFFFFFF, true);
    }

    /** The stack's count in the slot's bottom right corner, when it is more than one. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the count is drawn, without the durability bar or cooldown overlay that Minecraft
        // adds.
        String count = String.valueOf(stack.getCount());
        if (stack.getCount() > 1) drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        // The font argument is unused; glyphs come from a system monospaced font stepped by Font's
        // fixed widths, where Minecraft draws with the given Font.
        return draw(Font.parse(text, null, false, new java.util.ArrayList<>()), x, y, color, shadow);
    }
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return draw(Font.runs(text), x, y, color, shadow);
    }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }
    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    /** A tooltip box beside the mouse, kept on screen. */
    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int mouseX, int mouseY) {
        // The image argument is ignored, where Minecraft draws it as an extra tooltip line.
        if (lines.isEmpty()) return;
        int w = 0;
        for (Component c : lines) w = Math.max(w, font.width(c));
        int h = lines.size() * 10 - 2;
        int x = mouseX + 12, y = mouseY - 12;
        if (x + w + 4 > width) x = Math.max(4, mouseX - 16 - w);
        if (y + h + 4 > height) y = height - h - 4;
        y = Math.max(4, y);
        pose.pushPose();
        pose.translate(0, 0, 400);
        fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        fill(x - 3, y - 3, x + w + 3, y - 2, 0x505000FF);
        fill(x - 3, y + h + 2, x + w + 3, y + h + 3, 0x5028007F);
        for (int i = 0; i < lines.size(); i++) drawString(font, lines.get(i), x, y + i * 10, 0xFFFFFFFF, true);
        pose.popPose();
    }

    private int draw(List<Font.Run> runs, int x, int y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (shadow) glyphs(runs, x + 1, y + 1, color, true);
        return glyphs(runs, x, y, color, false) + (shadow ? 1 : 0);
    }

    private int glyphs(List<Font.Run> runs, int x, int y, int color, boolean shadow) {
        apply();
        for (Font.Run r : runs) {
            int rgb = r.rgb() != null ? r.rgb() : color & 0xFFFFFF;
            if (shadow) rgb = (rgb & 0xFCFCFC) >> 2;
            g.setColor(color(color & 0xFF000000 | rgb));
            g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, r.bold() ? java.awt.Font.BOLD : java.awt.Font.PLAIN, 8));
            for (char c : r.text().toCharArray()) {
                int cw = Font.charWidth(c);
                if (c != ' ') glyph(c, x, y, cw);
                x += cw;
            }
        }
        return x;
    }

    /** One glyph; without usable system fonts a small block stands for it. */
    private void glyph(char c, int x, int y, int cw) {
        if (glyphs) {
            try {
                g.drawString(String.valueOf(c), x + (cw - 5) / 2f, y + 7f);
                return;
            } catch (RuntimeException | Error e) {
                glyphs = false;
            }
        }
        g.fillRect(x, y + 1, cw - 1, 7);
    }
}
