/*
 * Shows up to three augment offers as animated cards, sends the chosen index to the server, and
 * can add a reroll button. init() wraps each card's text and computes a shared layout (card width
 * and height, gap, start X, card Y). render(), renderCard() and hoveredCard() all read that
 * layout, so init() must run before any drawing or hit-testing. Mouse clicks and number keys both
 * go through pick(), which waits out the arm delay, sends at most once, and then closes the
 * screen. Rarity picks the colours through accent() and mix(), and type picks the icon item.
 */
package com.example.roguelite.client.gui;

import com.example.roguelite.augment.AugmentChoice;
import com.example.roguelite.augment.AugmentRarity;
import com.example.roguelite.augment.AugmentType;
import com.example.roguelite.network.C2SPickAugmentPayload;
import com.example.roguelite.network.C2SRerollAugmentPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * A three-way augment choice, picked with a mouse click, <b>1/2/3</b>, or the
 * numpad keys. Esc does not close it and it does not pause the game.
 */
public class AugmentChoiceScreen extends Screen {
    /** Input is ignored for this long after opening, so a held number key cannot auto-pick. */
    private static final long ARM_MS = 400L;

    /** Inner padding. */
    private static final int PAD = 8;

    /**
     * Holds at most three offers. A card's position in this list is the index sent in the pick
     * payload.
     */
    private final List<AugmentChoice> choices;
    /**
     * Appears in the button label; a value of zero or less hides the button and drops its 30
     * pixels from the block height.
     */
    private final int rerolls;
    /**
     * Set at construction, not in init(), so a resize that re-runs init() neither replays the
     * entrance animation nor resets the arm delay.
     */
    private final long openedAt = Util.getMillis();

    /**
     * Layout values written only by init() and read by drawing and hit-testing; all are zero until
     * the first init().
     */
    private int cardW;
    private int cardH;
    private int gap;
    private int startX;
    private int cardY;

    /**
     * Wrapped lines for each card, in the same order as choices, so renderCard(i) can look them up
     * by the card index.
     */
    private final List<List<FormattedCharSequence>> nameLines = new ArrayList<>();
    private final List<List<FormattedCharSequence>> descLines = new ArrayList<>();

    /**
     * Latches after the first successful pick so later clicks or key repeats cannot send a second
     * payload.
     */
    private boolean picked;

    public AugmentChoiceScreen(List<AugmentChoice> choices, int rerolls) {
        super(Component.translatable("gui.roguelite.augment_choice"));
        // Any extras past the third are dropped, which matches the three number keys and the
        // three-card row.
        this.choices = choices.size() > 3 ? choices.subList(0, 3) : choices;
        this.rerolls = rerolls;
    }

    // ------------------------------------------------------------------ layout

    @Override
    protected void init() {
        super.init();
        // Floored at 1 so the width division below never divides by zero when the list is empty.
        int n = Math.max(1, choices.size());
        gap = 14;
        // Divides the width minus a 40 px margin and the gaps among the cards. At width 480 with
        // three cards, (480 - 40 - 28) / 3 = 137, inside the range. At width 320 it gives 84,
        // which is clamped up to 96.
        cardW = Mth.clamp((width - 40 - gap * (n - 1)) / n, 96, 140);

        // Wrap every card's text to the card width up front: the tallest card
        // then sets a uniform height, so the row reads as a set.
        nameLines.clear();
        // init() runs again on every resize, so both lists are emptied first; otherwise they would
        // grow and drift out of step with choices.
        descLines.clear();
        // Starting at 1 reserves one text line even when a card's name or description wraps to
        // nothing.
        int maxName = 1;
        int maxDesc = 1;
        for (AugmentChoice c : choices) {
            // The wrap width is the card width less 8 px on each side, the same inner padding as
            // PAD.
            List<FormattedCharSequence> name = font.split(
                    Component.literal(name(c)).withStyle(ChatFormatting.BOLD), cardW - 16);
            List<FormattedCharSequence> desc = font.split(
                    Component.literal(desc(c)), cardW - 16);
            nameLines.add(name);
            descLines.add(desc);
            maxName = Math.max(maxName, name.size());
            maxDesc = Math.max(maxDesc, desc.size());
        }
        // header, icon well and rarity tag (78) + name + rule(10) + desc + gap(12) + foot(16)
        cardH = 78 + maxName * 10 + 10 + maxDesc * 10 + 12 + 16;

        int total = n * cardW + (n - 1) * gap;
        // Centres the row. For example, three 96 px cards with two 14 px gaps total 316, so at
        // width 320 the row starts at x = 2.
        startX = (width - total) / 2;

        // Center the whole block (title + cards [+ reroll]) vertically.
        int blockH = 34 + cardH + (rerolls > 0 ? 30 : 0);
        // The title sits 34 px above the cards. With height 240, cardH 180 and a reroll button,
        // (240 - 244) / 2 + 34 = 32, so the floor of 36 applies and keeps the title from leaving
        // the top edge.
        cardY = Math.max(36, (height - blockH) / 2 + 34);

        if (rerolls > 0) {
            // The click only sends the reroll payload; the screen stays open and keeps its current
            // choices.
            addRenderableWidget(Button.builder(
                            Component.translatable("gui.roguelite.reroll", rerolls),
                            b -> PacketDistributor.sendToServer(new C2SRerollAugmentPayload()))
                    .bounds(width / 2 - 70, cardY + cardH + 12, 140, 20)
                    .build());
        }
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Intentionally empty: render() draws its own backdrop.
    }

    // ------------------------------------------------------------------ render

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        long now = Util.getMillis();
        // Seconds since the screen opened, which drives the entrance, the shimmer and the hover
        // bob.
        float time = (now - openedAt) / 1000.0F;

        // Dim backdrop.
        g.fillGradient(0, 0, width, height, 0xE0000000, 0xF0050208);

        // Title.
        g.pose().pushPose();
        // Translating before scaling makes the 1.5x scale grow the title about its own centre
        // instead of about the screen origin.
        g.pose().translate(width / 2.0F, cardY - 34, 0);
        g.pose().scale(1.5F, 1.5F, 1.0F);
        g.drawCenteredString(font, title.copy().withStyle(ChatFormatting.BOLD), 0, 0, 0xFFE6B84D);
        g.pose().popPose();
        g.drawCenteredString(font, Component.translatable("gui.roguelite.augment_hint"),
                width / 2, cardY - 18, 0xFF9A9AA8);

        // Hit-tested once per frame so each card is drawn knowing whether it is the hovered one.
        int hovered = hoveredCard(mouseX, mouseY);
        for (int i = 0; i < choices.size(); i++) {
            renderCard(g, i, hovered == i, time);
        }

        // Drawn last so the reroll button appears on top of the cards and backdrop.
        super.render(g, mouseX, mouseY, partialTick);
    }

    private void renderCard(GuiGraphics g, int i, boolean hover, float time) {
        AugmentChoice c = choices.get(i);
        int accent = accent(c.rarity());

        // Entrance: a staggered ease-out slide up into place.
        float t = Mth.clamp((time - i * 0.08F) / 0.28F, 0.0F, 1.0F);
        // Cubic ease-out on the entrance progress. For card 1 at 0.22 s, t = (0.22 - 0.08) / 0.28
        // = 0.5, so ease = 0.875 and the card still sits round(0.125 × 24) = 3 px below its
        // resting place.
        float ease = 1.0F - (1.0F - t) * (1.0F - t) * (1.0F - t);
        int x = startX + i * (cardW + gap);
        // A hovered card lifts 3 px, which is why hoveredCard() accepts points from cardY - 3.
        int y = cardY + Math.round((1.0F - ease) * 24.0F) - (hover ? 3 : 0);
        int x1 = x + cardW;
        int y1 = y + cardH;

        // Mythic/Legendary cards breathe: a slow colour shimmer toward white.
        boolean shiny = c.rarity() == AugmentRarity.LEGENDARY
                || c.rarity() == AugmentRarity.MYTHIC;
        // The pulse stays between 0 and 1. Adding the card index to the phase keeps two shiny
        // cards from pulsing in step.
        float pulse = shiny ? 0.5F + 0.5F * Mth.sin(time * 4.0F + i) : 0.0F;
        int border = shiny ? mix(accent, 0xFFFFFFFF, pulse * 0.45F) : accent;

        g.pose().pushPose();
        // The depth offset draws the hovered card, and its glow, over any neighbour drawn after
        // it.
        g.pose().translate(0, 0, hover ? 50 : 0);

        // Glow behind the hovered (and shiny) card.
        if (hover || shiny) {
            // Glow alpha is 112 on hover, and otherwise 32 to 80 following the pulse (56 at pulse
            // 0.5), laid over the accent's RGB.
            int glow = ((hover ? 112 : (int) (32 + 48 * pulse)) << 24) | (accent & 0xFFFFFF);
            g.fill(x - 3, y - 3, x1 + 3, y1 + 3, glow);
        }
        // Drop shadow, border, face.
        g.fill(x + 3, y + 4, x1 + 3, y1 + 4, 0x60000000);
        g.fill(x - 1, y - 1, x1 + 1, y1 + 1, border);
        g.fillGradient(x, y, x1, y1, mix(0xFF16161C, accent, 0.30F), 0xFF0E0E12);
        // Highlight line along the top edge.
        g.fill(x, y, x1, y + 1, mix(accent, 0xFFFFFFFF, 0.35F));

        int cx = x + cardW / 2;
        int cy = y + PAD + 4;

        // Icon well: a recessed plate the item icon sits in, tinted with the rarity.
        int r = 22;
        // Three nested plates, an outer rarity tint, a dark ring and a lightly tinted inner face,
        // make the 44 px tall well look recessed.
        g.fill(cx - r, cy, cx + r, cy + 44, mix(0xFF000000, accent, 0.25F));
        g.fill(cx - r + 1, cy + 1, cx + r - 1, cy + 43, 0xFF101014);
        g.fill(cx - r + 2, cy + 2, cx + r - 2, cy + 42, mix(0xFF101014, accent, 0.18F));
        float bob = hover ? Mth.sin(time * 6.0F) * 1.5F : 0.0F;
        g.pose().pushPose();
        // The 16 px item, scaled 2x, becomes 32 px; shifting by 16 centres it, and the 6 px offset
        // centres it vertically in the 44 px well.
        g.pose().translate(cx - 16, cy + 6 + bob, 0);
        g.pose().scale(2.0F, 2.0F, 1.0F);
        g.renderItem(new ItemStack(icon(c.type())), 0, 0);
        g.pose().popPose();
        cy += 44 + 8;

        // Rarity tag, name, rule, description.
        Component rarity = Component.literal(
                I18n.get("augment.roguelite.rarity." + c.rarity().name().toLowerCase(Locale.ROOT)).toUpperCase());
        int rw = font.width(rarity) + 10;
        // The tag background uses alpha 0x55 over the accent RGB and is text width plus 10 px
        // wide.
        g.fill(cx - rw / 2, cy - 2, cx + rw / 2, cy + 10, 0x55000000 | (accent & 0xFFFFFF));
        g.drawCenteredString(font, rarity, cx, cy, accent);
        cy += 16;

        for (FormattedCharSequence line : nameLines.get(i)) {
            g.drawCenteredString(font, line, cx, cy, 0xFFFFFFFF);
            cy += 10;
        }
        // 3 px below the names, a 1 px rule, then 7 px more: the 10 px rule term in cardH.
        cy += 3;
        g.fill(x + 14, cy, x1 - 14, cy + 1, 0x70000000 | (accent & 0xFFFFFF));
        cy += 7;

        for (FormattedCharSequence line : descLines.get(i)) {
            g.drawCenteredString(font, line, cx, cy, 0xFFC8C8D2);
            cy += 10;
        }

        // Footer: the pick prompt, a hover-lit bar.
        int fy = y1 - 16;
        // The footer bar runs from 3 px above the prompt to the inner bottom edge and brightens to
        // an accent tint on hover.
        g.fill(x + 1, fy - 3, x1 - 1, y1 - 1,
                hover ? (0x60000000 | (accent & 0xFFFFFF)) : 0x40000000);
        // The bracketed number is i + 1, matching the key that keyPressed maps back to index i.
        Component foot = Component.literal("[" + (i + 1) + "]  ").withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.translatable("gui.roguelite.choose")
                        .withStyle(hover ? ChatFormatting.WHITE : ChatFormatting.GRAY));
        g.drawCenteredString(font, foot, cx, fy + 1, 0xFFFFFFFF);

        // Restores the transform pushed at the start, dropping the hover depth before the next
        // card draws.
        g.pose().popPose();
    }

    /** The card under the cursor, or -1. */
    private int hoveredCard(double mx, double my) {
        // Tests each card's resting rectangle, ignoring the entrance slide, so a card can be
        // clicked while it is still animating in.
        for (int i = 0; i < choices.size(); i++) {
            int x = startX + i * (cardW + gap);
            if (mx >= x && mx < x + cardW && my >= cardY - 3 && my < cardY + cardH) {
                return i;
            }
        }
        return -1;
    }

    // ------------------------------------------------------------------ input

    private boolean armed() {
        return Util.getMillis() - openedAt >= ARM_MS;
    }

    private void pick(int index) {
        // Rejects repeat picks, out-of-range indices (such as key 3 when only two offers exist)
        // and any input during the first ARM_MS milliseconds.
        if (picked || index < 0 || index >= choices.size() || !armed()) return;
        // Set before sending so that no re-entrant input during the send or close can pick again.
        picked = true;
        PacketDistributor.sendToServer(new C2SPickAugmentPayload(index));
        if (minecraft != null) {
            minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        }
        // Closes only after a successful pick, since Escape is disabled and this is the screen's
        // normal way out.
        onClose();
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Widgets get the click first, so a click on the reroll button is never also read as a
        // card pick.
        if (super.mouseClicked(mx, my, button)) return true;
        // Only the primary (left) button picks a card; other buttons fall through as unhandled.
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
        // 1/2/3 (top row) and KP_1.. — the numbers the player is shown.
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_3) {
            // GLFW numbers keys 1 to 3 in sequence, so subtracting gives indices 0 to 2. The key
            // is consumed even when pick() ignores it.
            pick(key - GLFW.GLFW_KEY_1);
            return true;
        }
        if (key >= GLFW.GLFW_KEY_KP_1 && key <= GLFW.GLFW_KEY_KP_3) {
            pick(key - GLFW.GLFW_KEY_KP_1);
            return true;
        }
        // All other keys fall through; Escape reaches the base handler, which respects
        // shouldCloseOnEsc().
        return super.keyPressed(key, scan, mods);
    }

    // ---------------------------------------------------------------- display

    /** Localized name, with the augment's value filled in. */
    private static String name(AugmentChoice c) {
        // Builds the key from the lower-case type name and passes the formatted value as the
        // single format argument.
        return I18n.get("augment.roguelite." + c.type().name().toLowerCase(Locale.ROOT) + ".name",
                formatValue(c.value()));
    }

    /** Localized description. */
    private static String desc(AugmentChoice c) {
        return I18n.get("augment.roguelite." + c.type().name().toLowerCase(Locale.ROOT) + ".desc");
    }

    /** Drops a needless ".0" so "+5%" does not read "+5.0%". */
    private static String formatValue(double value) {
        // 5.0 prints as "5" and 2.5 as "2.5". Values beyond the long range or NaN fail the
        // equality test and keep Double's text form.
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }

    /** Each rarity's identity colour: drives the banner, border, glow and tag. */
    static int accent(AugmentRarity rarity) {
        // A switch expression over the enum with no default, so adding a rarity without a colour
        // here fails to compile.
        return switch (rarity) {
            case COMMON -> 0xFFB4B4BE;
            case UNCOMMON -> 0xFF55D86A;
            case RARE -> 0xFF4FA0FF;
            case EPIC -> 0xFFC266FF;
            case LEGENDARY -> 0xFFFFAA22;
            case MYTHIC -> 0xFFFF3D6E;
        };
    }

    /** Linear blend of the RGB channels of two colours; the alpha of {@code a} is kept. */
    private static int mix(int a, int b, float t) {
        // Each channel is interpolated separately and truncated. Blending black toward 0xFF55D86A
        // by 0.25 gives red 0x55 × 0.25 = 21.
        int r = (int) Mth.lerp(t, (a >> 16) & 0xFF, (b >> 16) & 0xFF);
        int gg = (int) Mth.lerp(t, (a >> 8) & 0xFF, (b >> 8) & 0xFF);
        int bl = (int) Mth.lerp(t, a & 0xFF, b & 0xFF);
        // Keeps the alpha of a, so callers control transparency through the first colour.
        return (a & 0xFF000000) | (r << 16) | (gg << 8) | bl;
    }

    /** The item that stands in as the icon for each augment. */
    static Item icon(AugmentType type) {
        // Exhaustive over the type enum like accent(); a few types share an item, such as the bow
        // for both the fire and bleed bow types.
        return switch (type) {
            case ATTACK_DAMAGE -> Items.IRON_SWORD;
            case ARMOR -> Items.IRON_CHESTPLATE;
            case MAX_HEALTH -> Items.GOLDEN_APPLE;
            case LUCK -> Items.RABBIT_FOOT;
            case REGEN -> Items.GLISTERING_MELON_SLICE;
            case CRIT_CHANCE -> Items.ENDER_EYE;
            case CRIT_DAMAGE -> Items.DIAMOND_SWORD;
            case ATTACK_SPEED -> Items.FEATHER;
            case TEMP_SHIELD -> Items.SHIELD;
            case EXPLODE_ON_KILL -> Items.TNT;
            case FIRE_SWORD -> Items.BLAZE_POWDER;
            case FIRE_BOW -> Items.BOW;
            case FIRE_DAMAGE -> Items.FIRE_CHARGE;
            case FIRE_CRIT -> Items.BLAZE_ROD;
            case LIFESTEAL -> Items.FERMENTED_SPIDER_EYE;
            case AOE_SIZE -> Items.FIREWORK_STAR;
            case HEALING_EFFICIENCY -> Items.HONEY_BOTTLE;
            case BLEED_SWORD, BLEED_DAMAGE -> Items.REDSTONE;
            case BLEED_BOW -> Items.BOW;
            case BLEED_CRIT -> Items.NETHER_WART;
            case ELITE_SPAWN_CHANCE -> Items.GOLD_INGOT;
            case DODGE_CHANCE -> Items.PHANTOM_MEMBRANE;
            case THORNS -> Items.CACTUS;
            case EXECUTE_THRESHOLD -> Items.WITHER_SKELETON_SKULL;
            case CRIT_HEAL -> Items.GLOW_BERRIES;
            case DAMAGE_LOW_HP -> Items.IRON_AXE;
            case MULTISHOT -> Items.CROSSBOW;
            case COMBO_DAMAGE -> Items.GOLDEN_AXE;
            case ARMOR_PENETRATION -> Items.TRIDENT;
            case CLEAVE_DAMAGE -> Items.DIAMOND_AXE;
            case POISON_DAMAGE -> Items.POISONOUS_POTATO;
            case RAGE_GROWTH -> Items.MAGMA_CREAM;
            case DOUBLE_HIT -> Items.AMETHYST_SHARD;
            case CRIT_ARMOR_PEN -> Items.NETHERITE_SWORD;
            case ARROW_BOUNCE -> Items.SLIME_BALL;
            case CHARGED_SHOT -> Items.SPECTRAL_ARROW;
            case DEADLY_MARK -> Items.TARGET;
            case SECOND_WIND -> Items.TOTEM_OF_UNDYING;
            case HEAL_AURA -> Items.BEACON;
            case FORTIFY -> Items.OBSIDIAN;
            case DAMAGE_ABSORPTION -> Items.GOLDEN_CHESTPLATE;
            case VAMPIRIC_CRIT -> Items.GHAST_TEAR;
            case ELITE_DAMAGE -> Items.GOLDEN_SWORD;
            case MOMENTUM -> Items.FIREWORK_ROCKET;
            case MOVE_SPEED -> Items.SUGAR;
            case DIFFICULTY -> Items.WITHER_ROSE;
        };
    }
}
