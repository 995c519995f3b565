// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

/**
 * Text metrics and layout: 9 px lines, 6 px per glyph (4 px for narrow ones), legacy colour codes
 * (section sign + 0-9a-f, l bold, r reset) honoured. GuiGraphics draws the glyphs.
 */
public class Font {
    public final int lineHeight = 9;
    static final int[] PALETTE = {0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};
    private static final String NARROW = " !.,:;|'il`";

    public enum DisplayMode { NORMAL }

    /** A stretch of text in one colour (null: the caller's) and weight. */
    record Run(String text, Integer rgb, boolean bold) {}

    /**
     * Fixed widths of 6 units per glyph, or 4 for NARROW ones, where Minecraft takes each glyph's
     * advance from its font, so text measures differently here.
     */
    public static int charWidth(char c) { return NARROW.indexOf(c) >= 0 ? 4 : 6; }

    public int width(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\u00a7' && i + 1 < s.length()) i++;
            else w += charWidth(c);
        }
        return w;
    }
    public int width(FormattedText text) { return width(legacy(text)); }
    public int width(FormattedCharSequence text) { return width(text.text()); }

    /** The longest start of s no wider than maxWidth. */
    public String plainSubstrByWidth(String s, int maxWidth) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += charWidth(s.charAt(i));
            if (w > maxWidth) return s.substring(0, i);
        }
        return s;
    }

    /** Word-wraps to maxWidth (breaking long words, keeping colour codes across lines). */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String para : legacy(text).split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            String carry = "";
            for (String word : para.split(" ", -1)) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (width(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) {
                    out.add(FormattedCharSequence.forward(carry + line));
                    carry = codes(carry + line);
                    line.setLength(0);
                }
                while (width(word) > maxWidth && word.length() > 1) {
                    String head = plainSubstrByWidth(word, maxWidth);
                    if (head.isEmpty()) head = word.substring(0, 1);
                    out.add(FormattedCharSequence.forward(carry + head));
                    carry = codes(carry + head);
                    word = word.substring(head.length());
                }
                line.append(word);
            }
            out.add(FormattedCharSequence.forward(carry + line));
        }
        return out;
    }

    /** The colour/format codes still in force at the end of s. */
    private static String codes(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = s.indexOf('\u00a7'); i >= 0 && i + 1 < s.length(); i = s.indexOf('\u00a7', i + 2)) {
            char c = Character.toLowerCase(s.charAt(i + 1));
            if (c == 'r' || Character.digit(c, 16) >= 0) b.setLength(0);
            if (c != 'r') b.append('\u00a7').append(c);
        }
        return b.toString();
    }

    /** 3D text in the world: nothing is drawn by the stand-in; returns the end x. */
    public int drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f pose, MultiBufferSource buffers,
            DisplayMode mode, int backgroundColor, int packedLight) {
        // Draws nothing and only requests the text background buffer, where Minecraft puts glyph
        // quads for the text into the buffers.
        buffers.getBuffer(net.minecraft.client.renderer.RenderType.textBackground());
        return (int) x + width(text) + (shadow ? 1 : 0);
    }

    /** A component as text with legacy codes for bold and palette colours. */
    static String legacy(FormattedText text) {
        if (!(text instanceof Component c)) return text.getString();
        StringBuilder b = new StringBuilder();
        for (Run r : runs(c)) {
            // Only colours exactly equal to a palette entry survive as codes, so other RGB colours
            // are lost in measured and split text, where Minecraft keeps any RGB colour.
            if (r.rgb() != null) for (int i = 0; i < 16; i++) if (PALETTE[i] == r.rgb()) { b.append('\u00a7').append(Character.forDigit(i, 16)); break; }
            if (r.bold()) b.append("\u00a7l");
            b.append(r.text());
            if (r.rgb() != null || r.bold()) b.append("\u00a7r");
        }
        return b.toString();
    }

    static List<Run> runs(Component c) {
        List<Run> out = new ArrayList<>();
        addRuns(c, Style.EMPTY, out);
        return out;
    }

    private static void addRuns(Component c, Style parent, List<Run> out) {
        Style s = c.getStyle();
        Integer rgb = s.getColor() != null ? s.getColor() : parent.getColor();
        boolean bold = s.isBold() || parent.isBold();
        parse(c.getContents().resolve(), rgb, bold, out);
        Style inherited = new Style(rgb, bold, false, false);
        for (Component sib : c.getSiblings()) addRuns(sib, inherited, out);
    }

    /** Splits s at legacy codes into runs starting from the given colour and weight. */
    static List<Run> parse(String s, Integer rgb, boolean bold, List<Run> out) {
        Integer base = rgb;
        boolean baseBold = bold;
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\u00a7' && i + 1 < s.length()) {
                if (cur.length() > 0) { out.add(new Run(cur.toString(), rgb, bold)); cur.setLength(0); }
                char code = Character.toLowerCase(s.charAt(++i));
                int d = Character.digit(code, 16);
                if (d >= 0) { rgb = PALETTE[d]; bold = false; }
                else if (code == 'l') bold = true;
                else if (code == 'r') { rgb = base; bold = baseBold; }
            } else cur.append(ch);
        }
        if (cur.length() > 0) out.add(new Run(cur.toString(), rgb, bold));
        return out;
    }
}
