// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.network.chat.contents;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;

/** Text looked up by key in the current language (else the fallback, else the key), then formatted with %s, %n$s and %%. */
public record TranslatableContents(String key, String fallback, Object[] args) implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    public String getKey() { return key; }
    public String getFallback() { return fallback; }
    /**
     * As a record component, args compare by array identity, so two translatables with separate
     * but equal arrays differ, even two from Component.translatable(key); Minecraft compares args
     * with Arrays.equals.
     */
    public Object[] getArgs() { return args; }

    @Override public String resolve() {
        String format = Language.getOrDefault(key, fallback != null ? fallback : key);
        StringBuilder out = new StringBuilder();
        Matcher m = FORMAT.matcher(format);
        int next = 0, last = 0;
        while (m.find()) {
            out.append(format, last, m.start());
            last = m.end();
            if (m.group(2).equals("%") && m.group(1) == null) { out.append('%'); continue; }
            if (!m.group(2).equals("s")) return format; // unsupported conversion: shown as is
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (i < 0 || i >= args.length) return format;
            Object a = args[i];
            out.append(a instanceof FormattedText t ? t.getString() : String.valueOf(a));
        }
        return out.append(format.substring(last)).toString();
    }
}
