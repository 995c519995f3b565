/*
 * Draws a stats sheet over the HUD while the player holds Tab, or while forceShow is set, as long
 * as synced run data exists. render checks isShowing, turns the synced payload into titled
 * sections of rows with buildSections, splits them into one to three columns with layout and pack,
 * sizes and scales a panel, then draws each section with drawSection. Row and Section compute
 * their pixel heights, and drawSection advances y by exactly those amounts, so the measured layout
 * and the drawn layout stay in step. The only shared mutable state is forceShow; everything else
 * is rebuilt from ClientStatsData and ClientArtifactData every frame.
 */
package com.example.roguelite.client.gui;

import com.example.roguelite.client.ClientStatsData;
import com.example.roguelite.network.S2CSyncPlayerStatsPayload;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Stats sheet shown while Tab is held: a translucent panel with grouped, colored
 * sections of icon rows — offense / defense / utility / status effects / artifacts —
 * built from the synced run stats. The number of columns adapts to how much there
 * is to show, and the sheet scales down (to half size at most) to fit the screen.
 */
public final class PlayerStatsOverlay {

    private PlayerStatsOverlay() {}

    /**
     * When true, isShowing skips the Tab key check, but the player, open-screen and run-data
     * checks still apply; being public and static, any code can set it.
     */
    public static boolean forceShow = false;

    /**
     * Layout metrics in GUI pixels before scaling: column width, row line height, height of each
     * wrapped description line, section header height, vertical gap between sections in one
     * column, panel padding, and the title band height.
     */
    private static final int COL_W = 150;
    private static final int ROW_H = 11;
    private static final int SUB_H = 9;
    private static final int HEAD_H = 14;
    private static final int SECTION_GAP = 7;
    private static final int PAD = 8;
    private static final int TITLE_H = 20;

    /**
     * Section accent colors as ARGB with full alpha, used for the header square, the header text
     * and a faded rule.
     */
    private static final int OFFENSE  = 0xFFFF7A50;
    private static final int DEFENSE  = 0xFF5CD66A;
    private static final int UTILITY  = 0xFF5AB4FF;
    private static final int EFFECTS  = 0xFFD580FF;
    private static final int ARTIFACTS = 0xFFFFB347;

    /** A stat row: item icon / artifact icon / dot, label, right-aligned
     *  value, and optional wrapped description lines beneath it. */
    private record Row(net.minecraft.world.item.Item icon,
                       com.example.roguelite.artifact.ArtifactType art,
                       int dot, String label, String value, int valueColor,
                       java.util.List<net.minecraft.util.FormattedCharSequence> sub) {
        /**
         * Short form for plain rows: no artifact icon and no description lines.
         */
        Row(net.minecraft.world.item.Item icon, int dot, String label, String value, int valueColor) {
            this(icon, null, dot, label, value, valueColor, java.util.List.of());
        }

        /**
         * Pixel height drawSection consumes for this row: one line, plus each description line,
         * plus 2 pixels of trailing space when there is any; three wrapped lines give 11 + 27 + 2
         * = 40.
         */
        int height() {
            return ROW_H + sub.size() * SUB_H + (sub.isEmpty() ? 0 : 2);
        }
    }

    /** A grouped block of rows with an accent-colored header line. */
    private record Section(String title, int accent, List<Row> rows) {
        /**
         * A section is placed as one unit, so this header-plus-rows sum is the height layout and
         * pack work with.
         */
        int height() {
            int h = HEAD_H;
            for (Row r : rows) h += r.height();
            return h;
        }
    }

    /**
     * Called again at the start of render each frame; returns false while any screen is open, so
     * the sheet does not draw over menus.
     */
    public static boolean isShowing() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.screen != null) return false;
        // Shown while Tab is held or when forced, but only with synced run data.
        if (!forceShow
                && !InputConstants.isKeyDown(mc.getWindow().getWindow(), InputConstants.KEY_TAB)) {
            return false;
        }
        return ClientStatsData.isInRun() && ClientStatsData.get() != null;
    }

    public static void render(GuiGraphics g, float partialTick) {
        if (!isShowing()) return;
        Minecraft mc = Minecraft.getInstance();
        // Non-null here because isShowing just required it.
        S2CSyncPlayerStatsPayload s = ClientStatsData.get();

        // Rebuilt every frame, so the values follow each sync without any caching.
        List<Section> sections = buildSections(s);
        if (sections.isEmpty()) return;

        Font font = mc.font;
        int screenH = g.guiHeight();
        // The sheet starts 30 pixels down and must end 62 pixels above the screen bottom; avail is
        // that band minus the title and both paddings, the room for the columns alone. With a GUI
        // height of 300, avail = 238 - 30 - 20 - 16 = 172.
        int top = 30;
        int bottom = screenH - 62;
        int avail = bottom - top - TITLE_H - PAD * 2;

        // Pick the fewest columns (1 to 3) whose tallest column fits the vertical room;
        // if even three don't fit, the sheet is scaled down below.
        List<List<Section>> columns = layout(sections, avail);

        // Tallest column, counting a gap only between sections, the same sum columnHeight computes
        // and the draw loop below follows.
        int contentH = 0;
        for (List<Section> c : columns) {
            int h = 0;
            for (int i = 0; i < c.size(); i++) h += c.get(i).height() + (i > 0 ? SECTION_GAP : 0);
            contentH = Math.max(contentH, h);
        }
        // Horizontal gap between columns; three columns give 16 + 450 + 24 = 490 pixels of panel
        // width.
        int gap = 12;
        int panelW = PAD * 2 + columns.size() * COL_W + (columns.size() - 1) * gap;
        int panelH = PAD * 2 + TITLE_H + contentH;
        // Shrink the whole sheet if it still doesn't fit (width or height).
        float scale = Math.min(1.0F, Math.min(
                (float) (bottom - top) / panelH, (g.guiWidth() - 12f) / panelW));
        // Scale is the smaller of the height and width ratios, capped at 1 so the sheet never
        // grows, then floored at 0.5; below that floor it draws at half size whether it fits or
        // not. Example: panelH 400 on a 300-high GUI gives 238 / 400 = 0.595.
        if (scale < 0.5F) scale = 0.5F;

        // Everything up to popPose uses panel-local coordinates: the origin moves to (6, top),
        // then is scaled, and the 4000 z offset puts the sheet in front of HUD elements drawn at
        // lower depth. The push must stay paired with the pop at the end.
        g.pose().pushPose();
        g.pose().translate(6, top, 4000);
        g.pose().scale(scale, scale, 1.0F);

        // panel — accent bar, dark translucent body
        g.fill(2, 3, panelW + 2, panelH + 3, 0x55000000); // shadow
        // Rim reaches one pixel past the body on every side; the shadow above is offset 2 right
        // and 3 down.
        g.fill(-1, -1, panelW + 1, panelH + 1, 0xFF34343F); // rim
        g.fillGradient(0, 0, panelW, panelH, 0xF01A1A22, 0xF00D0D12); // body
        g.fill(0, 0, panelW, 2, 0xFFE6B84D); // accent bar
        // title
        String title = I18n.get("gui.roguelite.stats_header");
        // §l makes the title bold; it is drawn with a shadow in the accent-bar color.
        g.drawString(font, "§l" + title, PAD, PAD + 1, 0xFFE6B84D, true);
        // One-pixel divider under the title, inset by the padding on both sides.
        g.fill(PAD, PAD + 13, panelW - PAD, PAD + 14, 0x40FFFFFF);

        int x = PAD;
        for (List<Section> c : columns) {
            // Each column restarts just below the title band, and a gap goes only between
            // sections, matching contentH.
            int y = PAD + TITLE_H;
            for (int i = 0; i < c.size(); i++) {
                if (i > 0) y += SECTION_GAP;
                y = drawSection(g, font, c.get(i), x, y);
            }
            x += COL_W + gap;
        }

        g.pose().popPose();
    }

    /**
     * Packs sections into the minimum column count (1→3) whose tallest column still fits
     * {@code avail} vertical pixels, preferring fewer columns and then a uniform fill.
     * Sections are never split: each goes into the current column, starting a new one
     * when it would overflow. If even three columns can't fit, the three-column layout
     * is returned anyway.
     */
    private static List<List<Section>> layout(List<Section> sections, int avail) {
        // total charges a gap after every section, including the last, so the even-split target
        // runs slightly large; biggest is the lowest cap any section can fit under.
        int total = 0, biggest = 0;
        for (Section sec : sections) { total += sec.height() + SECTION_GAP; biggest = Math.max(biggest, sec.height()); }

        List<List<Section>> best = null;
        // Example with sections of 100, 80 and 60: total is 261. n = 1 uses cap 261, giving one
        // column 254 tall. n = 2 starts at cap 131, which packs into three columns, so cap rises
        // to 141 and then 151, giving [100] and [80, 60] with height 147. The first n whose
        // tallest column fits avail wins.
        for (int n = 1; n <= 3; n++) {
            // Aim for an even split; never go below the tallest section or it can't be placed.
            int cap = Math.max(biggest, (total + n - 1) / n);
            List<List<Section>> cols = pack(sections, cap);
            // If the even-split cap needed more than n columns, relax it until n fit.
            while (cols.size() > n) { cap += 10; cols = pack(sections, cap); }
            // Measured again with columnHeight, since packed columns can end up shorter than cap.
            int h = 0;
            for (List<Section> c : cols) h = Math.max(h, columnHeight(c));
            best = cols;
            if (h <= avail) return cols; // smallest n that fits
        }
        return best; // still too tall at 3 columns — best effort
    }

    /** Greedy pack: fill the current column until adding the next section would exceed {@code cap}. */
    private static List<List<Section>> pack(List<Section> sections, int cap) {
        List<List<Section>> cols = new ArrayList<>();
        List<Section> col = new ArrayList<>();
        int h = 0;
        for (Section sec : sections) {
            // A gap is charged only when the section joins a column that already holds something.
            int add = sec.height() + (col.isEmpty() ? 0 : SECTION_GAP);
            // A section taller than cap still goes alone into an empty column, so no section is
            // dropped and the loop always ends; the column count depends only on cap.
            if (!col.isEmpty() && h + add > cap) {
                cols.add(col);
                col = new ArrayList<>();
                h = 0;
                // Starting a fresh column drops the gap from the cost.
                add = sec.height();
            }
            col.add(sec);
            h += add;
        }
        // The last column is always appended, so an empty section list yields one empty column.
        cols.add(col);
        return cols;
    }

    /**
     * Section heights plus SECTION_GAP between neighbors, the same sum render uses for contentH.
     */
    private static int columnHeight(List<Section> c) {
        int h = 0;
        for (int i = 0; i < c.size(); i++) h += c.get(i).height() + (i > 0 ? SECTION_GAP : 0);
        return h;
    }

    /** Draws one section's header + rows; returns the y just past it. */
    private static int drawSection(GuiGraphics g, Font font, Section sec, int x, int y) {
        // header: accent square + upper-case title + translucent rule
        String head = sec.title().toUpperCase();
        // 4-by-5 accent square to the left of the header text.
        g.fill(x, y + 2, x + 4, y + 7, sec.accent());
        g.drawString(font, head, x + 7, y, sec.accent(), false);
        // The rule starts 5 pixels after the header text and runs to the column edge; it is
        // skipped when the text already fills the column.
        int lx = x + 7 + font.width(head) + 5;
        // Keeps the accent's RGB but swaps its alpha for 0x50, so the rule is faint.
        if (lx < x + COL_W) g.fill(lx, y + 4, x + COL_W, y + 5, 0x50000000 | (sec.accent() & 0xFFFFFF));
        y += HEAD_H;

        // Every second row gets a faint white stripe covering the row's full height, description
        // lines included, and reaching 2 pixels past the column on each side.
        boolean alt = false;
        for (Row r : sec.rows()) {
            if (alt) g.fill(x - 2, y - 1, x + COL_W + 2, y + r.height() - 1, 0x14FFFFFF);
            alt = !alt;
            // Icon precedence: artifact icon first, then item icon, then a colored dot.
            if (r.art() != null) {
                com.example.roguelite.client.gui.ArtifactInfo.drawIcon(g, r.art(), x, y - 0.5f, 8);
            } else if (r.icon() != null) {
                // Items render at 16 pixels, so the half scale fits them into the 8-pixel icon
                // slot; the push and pop keep that scale off the text drawn next.
                g.pose().pushPose();
                g.pose().translate(x, y - 0.5f, 0);
                g.pose().scale(0.5f, 0.5f, 1f);
                g.renderItem(new ItemStack(r.icon()), 0, 0);
                g.pose().popPose();
            } else {
                g.fill(x + 2, y + 2, x + 6, y + 6, r.dot());
            }
            // Label room is the column minus the 12-pixel icon area, the value's width and a
            // 6-pixel margin; plainSubstrByWidth cuts the label to it, so the label does not run
            // into the right-aligned value.
            String label = font.plainSubstrByWidth(r.label(), COL_W - 12 - font.width(r.value()) - 6);
            g.drawString(font, label, x + 11, y, 0xFFB8B8C6, false);
            // A valueColor of 0 means default white; the builders pass 0 for uncolored rows.
            int vc = r.valueColor() != 0 ? r.valueColor() : 0xFFFFFFFF;
            g.drawString(font, r.value(), x + COL_W - font.width(r.value()), y, vc, false);
            y += ROW_H;
            for (net.minecraft.util.FormattedCharSequence line : r.sub()) {
                g.drawString(font, line, x + 11, y, 0xFF8A8A9A, false);
                y += SUB_H;
            }
            // The same 2 extra pixels Row.height adds, keeping drawing and measuring equal.
            if (!r.sub().isEmpty()) y += 2;
        }
        return y;
    }

    // ── section builder ─────────────────────────────────────────────────────

    private static String t(String key) { return I18n.get(key); }
    /**
     * f1 gives one decimal place, f0 a rounded whole number; both go through String.format with
     * the default locale.
     */
    private static String f1(double v) { return String.format("%.1f", v); }
    private static String f0(double v) { return String.format("%.0f", v); }

    /**
     * Offense, defense and utility are always added, since each has fixed rows; effects and
     * artifacts appear only when they have rows. Most optional rows are added only when their
     * value is positive or their flag is set.
     */
    private static List<Section> buildSections(S2CSyncPlayerStatsPayload s) {
        List<Section> out = new ArrayList<>();

        String yes  = t("gui.roguelite.yes");

        // ── Offense ───────────────────────────────────────────────────────
        List<Row> off = new ArrayList<>();
        off.add(row(Items.IRON_SWORD, "stat.roguelite.ad", "+" + f1(s.attackDamage())));
        // Crit row shows the chance and the crit multiplier, 1.5 plus the bonus as a fraction: a
        // bonus of 25 shows x1.75.
        off.add(row(Items.ENDER_EYE, "stat.roguelite.crit",
                f0(s.critChance()) + "%  x" + String.format("%.2f", 1.5 + s.critDamageBonus() / 100.0)));
        off.add(row(Items.FEATHER, "stat.roguelite.attack_speed", "+" + f1(s.attackSpeed())));
        if (s.armorPenPercent() > 0) off.add(row(Items.TRIDENT, "stat.roguelite.armor_pen", f0(s.armorPenPercent()) + "%"));
        if (s.critArmorPen())        off.add(row(Items.NETHERITE_SWORD, "stat.roguelite.crit_armor_pen", yes));
        if (s.doubleHitChance() > 0) off.add(row(Items.AMETHYST_SHARD, "stat.roguelite.double_hit", f0(s.doubleHitChance()) + "%"));
        if (s.cleavePercent() > 0)   off.add(row(Items.DIAMOND_AXE, "stat.roguelite.cleave", f0(s.cleavePercent()) + "%"));
        if (s.comboDamagePercent() > 0)
            off.add(row(Items.GOLDEN_AXE, "stat.roguelite.combo", "+" + f0(s.comboDamagePercent()) + "%/hit"));
        if (s.damageLowHpBonus() > 0)
            off.add(row(Items.IRON_AXE, "stat.roguelite.rage", "+" + f1(s.damageLowHpBonus()) + " AD"));
        if (s.rageGrowthPercent() > 0)
            off.add(row(Items.MAGMA_CREAM, "stat.roguelite.rage_growth", "+" + f1(s.rageGrowthPercent()) + "%"));
        if (s.eliteDamageBonus() > 0)
            off.add(row(Items.GOLDEN_SWORD, "stat.roguelite.elite_damage", "+" + f0(s.eliteDamageBonus()) + "%"));
        if (s.momentumBonus() > 0)
            off.add(row(Items.FIREWORK_ROCKET, "stat.roguelite.momentum", "+" + f0(s.momentumBonus()) + "% AS"));
        if (s.executeThresholdBonus() > 0)
            off.add(row(Items.WITHER_SKELETON_SKULL, "stat.roguelite.execute", "+" + f0(s.executeThresholdBonus()) + "%"));
        if (s.multishotChance() > 0) off.add(row(Items.CROSSBOW, "stat.roguelite.multishot", f0(s.multishotChance()) + "%"));
        if (s.arrowBouncePercent() > 0)
            off.add(row(Items.SLIME_BALL, "stat.roguelite.arrow_bounce", f0(s.arrowBouncePercent()) + "%"));
        if (s.chargedShotBonus() > 0)
            off.add(row(Items.SPECTRAL_ARROW, "stat.roguelite.charged_shot", "+" + f0(s.chargedShotBonus()) + "%"));
        if (s.deadlyMarkBonus() > 0)
            off.add(row(Items.TARGET, "stat.roguelite.deadly_mark", "+" + f0(s.deadlyMarkBonus()) + "%"));
        if (s.explodeOnKill())       off.add(row(Items.TNT, "stat.roguelite.explode_on_kill", yes));
        out.add(new Section(t("gui.roguelite.stats_offense"), OFFENSE, off));

        // ── Defense ───────────────────────────────────────────────────────
        List<Row> def = new ArrayList<>();
        def.add(row(Items.GOLDEN_APPLE, "stat.roguelite.max_health", "+" + f1(s.maxHealth())));
        // The shown reduction rises toward 80% as armor grows. Example: armor 360.67 gives exp(-1)
        // ≈ 0.368, so 0.80 × 0.632 × 100 ≈ 50.6, truncated to 50; zero armor gives 0. §7 grays the
        // bracketed part.
        int reduction = (int)(0.80 * (1.0 - Math.exp(-s.armor() / 360.67)) * 100);
        def.add(row(Items.IRON_CHESTPLATE, "stat.roguelite.armor",
                "+" + f1(s.armor()) + "  §7(-" + reduction + "%)"));
        // Shield row only when a maximum exists; it is tinted while below full, otherwise color 0
        // makes drawSection use white.
        if (s.maxShield() > 0) {
            def.add(row(Items.SHIELD, "stat.roguelite.shield", s.shield() + " / " + s.maxShield(),
                    s.shield() < s.maxShield() ? 0xFF8FC8FF : 0));
        }
        def.add(row(Items.GLISTERING_MELON_SLICE, "stat.roguelite.regen", s.regen() + " /min"));
        if (s.lifesteal() > 0)       def.add(row(Items.FERMENTED_SPIDER_EYE, "stat.roguelite.lifesteal", f1(s.lifesteal()) + "%"));
        if (s.dodgeChance() > 0)     def.add(row(Items.PHANTOM_MEMBRANE, "stat.roguelite.dodge", f1(s.dodgeChance()) + "%"));
        if (s.thornsPercent() > 0)   def.add(row(Items.CACTUS, "stat.roguelite.thorns", f0(s.thornsPercent()) + "%"));
        if (s.damageAbsorptionPercent() > 0)
            def.add(row(Items.GOLDEN_CHESTPLATE, "stat.roguelite.absorption", f0(s.damageAbsorptionPercent()) + "%"));
        if (s.fortifyPerWave() > 0)  def.add(row(Items.OBSIDIAN, "stat.roguelite.fortify", "+" + f1(s.fortifyPerWave()) + "/" + t("gui.roguelite.unit.floor")));
        if (s.secondWindRegen() > 0) def.add(row(Items.TOTEM_OF_UNDYING, "stat.roguelite.second_wind", f1(s.secondWindRegen()) + " " + t("gui.roguelite.unit.hp") + "/s"));
        if (s.healAuraHpPerMin() > 0) def.add(row(Items.BEACON, "stat.roguelite.heal_aura", f0(s.healAuraHpPerMin()) + " " + t("gui.roguelite.unit.hp") + "/min"));
        if (s.critHealAmount() > 0)   def.add(row(Items.GLOW_BERRIES, "stat.roguelite.crit_heal", "+" + f1(s.critHealAmount())));
        if (s.vampCritPercent() > 0)  def.add(row(Items.GHAST_TEAR, "stat.roguelite.vamp_crit", f0(s.vampCritPercent()) + "%"));
        if (s.healingEfficiency() > 0) def.add(row(Items.HONEY_BOTTLE, "stat.roguelite.healing_eff", "+" + f0(s.healingEfficiency())));
        out.add(new Section(t("gui.roguelite.stats_defense"), DEFENSE, def));

        // ── Utility ───────────────────────────────────────────────────────
        List<Row> util = new ArrayList<>();
        util.add(row(Items.RABBIT_FOOT, "stat.roguelite.luck", f0(s.luck())));
        if (s.moveSpeedBonus() > 0)  util.add(row(Items.SUGAR, "stat.roguelite.move_speed", "+" + f0(s.moveSpeedBonus()) + "%"));
        if (s.aoeSize() > 0)          util.add(row(Items.FIREWORK_STAR, "stat.roguelite.aoe", "+" + f0(s.aoeSize()) + "%"));
        if (s.eliteChance() > 0)     util.add(row(Items.GOLD_INGOT, "stat.roguelite.elite_chance", "+" + f1(s.eliteChance()) + "%"));
        // The one utility row with its own value color.
        if (s.difficultyBonus() > 0) util.add(row(Items.WITHER_ROSE, "stat.roguelite.difficulty",
                "+" + f0(s.difficultyBonus()) + "%", 0xFFFF6B6B));
        out.add(new Section(t("gui.roguelite.stats_utility"), UTILITY, util));

        // ── Status Effects (only shown when any apply) ───────────────────
        List<Row> fx = new ArrayList<>();
        // If both sword and bow flags are set, the single row shows the sword variant; the fire
        // damage and fire crit rows appear only inside this group.
        if (s.fireSword() || s.fireBow()) {
            fx.add(row(s.fireSword() ? Items.BLAZE_POWDER : Items.BOW,
                    s.fireSword() ? "stat.roguelite.fire_sword" : "stat.roguelite.fire_bow",
                    yes, 0xFFFF9A3C));
            if (s.fireDamage() > 0)
                fx.add(row(Items.FIRE_CHARGE, "stat.roguelite.fire", "+" + f1(s.fireDamage()), 0xFFFF9A3C));
            if (s.fireCrit())
                fx.add(row(Items.BLAZE_ROD, "stat.roguelite.fire_crit", yes, 0xFFFF9A3C));
        }
        // Same pattern as fire: one row for the source, with sword taking precedence, then the
        // dependent damage and crit rows.
        if (s.bleedSword() || s.bleedBow()) {
            fx.add(row(s.bleedSword() ? Items.REDSTONE : Items.BOW,
                    s.bleedSword() ? "stat.roguelite.bleed_sword" : "stat.roguelite.bleed_bow",
                    yes, 0xFFFF4A4A));
            if (s.bleedDamage() > 0)
                fx.add(row(Items.REDSTONE, "stat.roguelite.bleed", "+" + f1(s.bleedDamage()), 0xFFFF4A4A));
            if (s.bleedCrit())
                fx.add(row(Items.NETHER_WART, "stat.roguelite.bleed_crit", yes, 0xFFFF4A4A));
        }
        if (s.poisonDps() > 0)
            fx.add(row(Items.POISONOUS_POTATO, "stat.roguelite.poison", f1(s.poisonDps()) + " dps", 0xFF8BE04A));
        if (!fx.isEmpty())
            out.add(new Section(t("gui.roguelite.stats_effects"), EFFECTS, fx));

        // ── Artifacts (owned this run, cooldown status; selected one marked) ──
        List<com.example.roguelite.artifact.ArtifactType> owned =
                com.example.roguelite.client.ClientArtifactData.getOwned();
        if (!owned.isEmpty()) {
            List<Row> arts = new ArrayList<>();
            Map<com.example.roguelite.artifact.ArtifactType, Integer> cds =
                    com.example.roguelite.client.ClientArtifactData.getCooldowns();
            var selected = com.example.roguelite.client.ClientArtifactData.getSelectedArtifact();
            // The display text of the artifact-use key as currently bound, used to tag the
            // selected artifact.
            String useKey = com.example.roguelite.client.ModKeyBindings.ARTIFACT_USE
                    .getTranslatedKeyMessage().getString();
            for (var art : owned) {
                String name = com.example.roguelite.client.gui.ArtifactHudOverlay.getArtifactName(art);
                String value;
                int color;
                // Passive artifacts with no cooldown show a fixed label and never get the key tag.
                if (art.isPassive() && art.getCooldownTicks() == 0) {
                    value = t("gui.roguelite.passive"); color = 0xFF8A8A98;
                } else {
                    int cd = cds.getOrDefault(art, 0);
                    // Cooldowns are in ticks, rounded up to whole seconds at 20 ticks per second:
                    // 21 ticks show 2s, 20 show 1s. An artifact missing from the map counts as 0
                    // and reads as ready.
                    value = cd > 0 ? ((cd + 19) / 20) + "s" : t("gui.roguelite.ready");
                    color = cd > 0 ? 0xFFFF6B6B : 0xFF6BFF8A;
                    // Only artifacts in this cooldown branch can get the key prefix; §e colors the
                    // bracket and §r resets before the name.
                    if (art == selected) {
                        name = "§e[" + useKey + "] §r" + name;
                    }
                }
                // The full description, word-wrapped to the column width.
                var desc = net.minecraft.client.Minecraft.getInstance().font
                        .split(net.minecraft.network.chat.Component.literal(
                                com.example.roguelite.client.gui.ArtifactInfo.desc(art)), COL_W - 11);
                // Wrap width COL_W - 11 matches the 11-pixel indent drawSection uses for
                // description lines, so wrapped text ends at the column edge; the null item makes
                // the artifact icon draw instead.
                arts.add(new Row(null, art, 0, name, value, color, desc));
            }
            out.add(new Section(t("gui.roguelite.artifacts_header"), ARTIFACTS, arts));
        }
        return out;
    }

    /**
     * Translates the key; color 0 leaves the value in default white.
     */
    private static Row row(net.minecraft.world.item.Item icon, String key, String value) {
        return new Row(icon, 0, t(key), value, 0);
    }

    private static Row row(net.minecraft.world.item.Item icon, String key, String value, int color) {
        return new Row(icon, 0, t(key), value, color);
    }

}
