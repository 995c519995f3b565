package com.example.roguelite.entity;

import java.util.Locale;

import net.minecraft.ChatFormatting;

/**
 * Per-spawn affixes an elite can roll. Tags ride on the entity;
 * {@link EliteAffixes} owns the server trigger hooks.
 */
public enum EliteAffix {
    EXPLOSIVE(ChatFormatting.RED),
    SWIFT(ChatFormatting.AQUA),
    VAMPIRIC(ChatFormatting.DARK_RED),
    SHIELDED(ChatFormatting.YELLOW),
    SUMMONER(ChatFormatting.DARK_PURPLE),
    FROST(ChatFormatting.BLUE),
    THORNY(ChatFormatting.DARK_GREEN);

    public final ChatFormatting color;

    EliteAffix(ChatFormatting color) {
        this.color = color;
    }

    /**
     * Tag and lang key come from the constant name, so renaming a constant orphans tags already on
     * entities. ROOT locale keeps the lowercasing the same on every system locale.
     */
    public String tag() {
        return "roguelite_affix_" + name().toLowerCase(Locale.ROOT);
    }

    public String langKey() {
        return "affix.roguelite." + name().toLowerCase(Locale.ROOT);
    }
}
