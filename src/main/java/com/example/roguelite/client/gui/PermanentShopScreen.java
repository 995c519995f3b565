/*
 * Builds a modal shop from a snapshot of the player's coins and upgrade levels that is handed to
 * the constructor and kept in final fields, so the shown values change only when a new screen is
 * built. init() computes the centred panel geometry, fills all 45 grid cells with inert filler,
 * and then overwrites fixed indices with upgrade, class-unlock, restart and close slots. render()
 * draws the grid and remembers the hovered slot so its tooltip can be drawn last. mouseClicked()
 * hit-tests with the same grid geometry, and handleSlotClick() either closes the screen, sends a
 * restart request and then closes, or sends a purchase request carrying the slot's action string.
 */
package com.example.roguelite.client.gui;

import com.example.roguelite.init.ModItems;
import com.example.roguelite.network.C2SBuyPermanentUpgradePayload;
import com.example.roguelite.network.C2SRestartRunPayload;
import com.example.roguelite.permanent.PermanentUpgradeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Shop screen — 9x5 slot grid with dark theme.
 */
public class PermanentShopScreen extends Screen {

    /**
     * Used both for the header line and to choose between the "click to buy" and "not enough"
     * tooltip lines; it never blocks a click, so a purchase request is sent whatever the balance.
     */
    private final int coins;
    private final int coinBonusLevel;
    private final int reviveLevel;
    private final int armorLevel;
    private final int healthLevel;
    private final int critLevel;
    private final boolean hasArtifact;
    private final boolean archerUnlocked;
    private final boolean chadUnlocked;
    private final int rerollLevel;

    /**
     * One entry per grid cell, indexed row * COLS + col, so 45 equals COLS * ROWS; for example,
     * index 31 is row 3, column 4.
     */
    private final ShopSlot[] slots = new ShopSlot[45];

    // Grid layout
    private static final int COLS = 9;
    private static final int ROWS = 5;
    private static final int SLOT_SIZE = 18;
    /**
     * Each cell is 2px wider than the 18px slot drawn in it, which leaves a gap; hover and click
     * tests use SLOT_SIZE, so a point in that gap matches no slot.
     */
    private static final int CELL = 20;
    /**
     * These are recomputed on every init() from the current screen size, and render and
     * mouseClicked both rely on them having been set first.
     */
    private int gridX, gridY;
    private int panelX, panelY, panelW, panelH;

    public PermanentShopScreen(int coins, int coinBonusLevel, int reviveLevel,
                               int armorLevel, int healthLevel, int critLevel,
                               boolean hasArtifact, boolean archerUnlocked,
                               boolean chadUnlocked, int rerollLevel) {
        super(Component.translatable("gui.roguelite.shop.title"));
        this.coins = coins;
        this.coinBonusLevel = coinBonusLevel;
        this.reviveLevel = reviveLevel;
        this.armorLevel = armorLevel;
        this.healthLevel = healthLevel;
        this.critLevel = critLevel;
        this.hasArtifact = hasArtifact;
        this.archerUnlocked = archerUnlocked;
        this.chadUnlocked = chadUnlocked;
        this.rerollLevel = rerollLevel;
    }

    @Override
    protected void init() {
        super.init();

        // Panel sized to fit the grid. Slots are 18px items in a 20px cell;
        // content is inset by 7px from the left wall.
        panelW = 194;
        panelH = 150;
        panelX = (this.width - panelW) / 2;
        panelY = (this.height - panelH) / 2;
        gridX = panelX + 7;
        gridY = panelY + 38;

        // Fill all slots with empty
        for (int i = 0; i < slots.length; i++) {
            // Filler slots have no tooltip or action and are not clickable. render recognises
            // filler purely by the gray pane item, so any real slot given that item would be drawn
            // as an empty cell.
            slots[i] = new ShopSlot(
                new ItemStack(Items.GRAY_STAINED_GLASS_PANE),
                "", null, null, false);
        }

        // Row 0: Coins info (center)
        slots[4] = new ShopSlot(
            new ItemStack(Items.SUNFLOWER),
            "§6§l" + t("gui.roguelite.shop.coins", coins),
            List.of("§7" + t("gui.roguelite.shop.coins_desc")),
            null, false);

        // Row 1 (indices 10-16): upgrades
        int coinCost = PermanentUpgradeHelper.getCoinBonusCost(coinBonusLevel);
        // Convention shared by every upgrade slot: a negative cost from the helper means the
        // upgrade is maxed, and then buyId is null, which makes the slot show "MAX!" and stay
        // unclickable.
        slots[10] = makeUpgradeSlot(
            new ItemStack(Items.GOLD_INGOT),
            "§e" + t("gui.roguelite.shop.coin_bonus"),
            coinBonusLevel, 10,
            t("gui.roguelite.shop.coin_bonus_desc",
                PermanentUpgradeHelper.getCoinBonusPercent(coinBonusLevel)),
            coinCost, coinCost >= 0 ? "coin_bonus" : null);

        int reviveCost = PermanentUpgradeHelper.getReviveCost(reviveLevel);
        // At level 0 a fixed "no revive" text is shown instead of asking the helper for a
        // percentage.
        String reviveDesc = reviveLevel == 0 ?
            t("gui.roguelite.shop.no_revive") :
            t("gui.roguelite.shop.revive_desc",
                PermanentUpgradeHelper.getRevivePercentHp(reviveLevel));
        slots[11] = makeUpgradeSlot(
            new ItemStack(Items.TOTEM_OF_UNDYING),
            "§6" + t("gui.roguelite.shop.revive"),
            reviveLevel, 2, reviveDesc,
            reviveCost, reviveCost >= 0 ? "revive" : null);

        if (archerUnlocked) {
            // When the class is already unlocked, the upgrade-slot layout is reused as a one-tier
            // upgrade at 1/1 with cost -1, which yields the MAX display and no action.
            slots[12] = makeUpgradeSlot(
                new ItemStack(ModItems.CLASS_ICON_ARCHER.get()),
                "§6" + t("gui.roguelite.shop.archer"),
                1, 1, t("gui.roguelite.shop.archer_unlocked"), -1, null);
        } else {
            // While the class is locked, the tooltip is built by hand with no level bar, and the
            // slot is always clickable with action "archer".
            int archerCost = PermanentUpgradeHelper.getArcherCost();
            List<String> archerTooltip = new ArrayList<>();
            archerTooltip.add("");
            archerTooltip.add("§7" + t("gui.roguelite.shop.archer_l1"));
            archerTooltip.add("§7" + t("gui.roguelite.shop.archer_l2"));
            archerTooltip.add("");
            archerTooltip.add("§7" + t("gui.roguelite.shop.cost", "§6" + archerCost));
            if (coins >= archerCost) {
                archerTooltip.add("§a" + t("gui.roguelite.shop.click_buy"));
            } else {
                archerTooltip.add("§c" + t("gui.roguelite.shop.not_enough"));
            }
            slots[12] = new ShopSlot(
                new ItemStack(ModItems.CLASS_ICON_ARCHER.get()),
                "§6" + t("gui.roguelite.shop.archer"),
                archerTooltip, "archer", true);
        }

        int armorCost = PermanentUpgradeHelper.getArmorCost(armorLevel);
        slots[13] = makeUpgradeSlot(
            new ItemStack(Items.IRON_CHESTPLATE),
            "§7" + t("gui.roguelite.shop.armor"),
            armorLevel, 6,
            t("gui.roguelite.shop.armor_desc", PermanentUpgradeHelper.getArmorAmount(armorLevel)),
            armorCost, armorCost >= 0 ? "armor" : null);

        int healthCost = PermanentUpgradeHelper.getHealthCost(healthLevel);
        slots[14] = makeUpgradeSlot(
            new ItemStack(Items.GOLDEN_APPLE),
            "§c" + t("gui.roguelite.shop.health"),
            healthLevel, 10,
            t("gui.roguelite.shop.health_desc",
                PermanentUpgradeHelper.getHealthAmount(healthLevel) * 2),
            healthCost, healthCost >= 0 ? "health" : null);

        int critCost = PermanentUpgradeHelper.getCritCost(critLevel);
        slots[15] = makeUpgradeSlot(
            new ItemStack(Items.DIAMOND_SWORD),
            "§d" + t("gui.roguelite.shop.crit"),
            critLevel, 5,
            t("gui.roguelite.shop.crit_desc", PermanentUpgradeHelper.getCritPercent(critLevel)),
            critCost, critCost >= 0 ? "crit" : null);

        // A single-tier item: owned maps to level 1 with cost -1 (maxed, no action), and not owned
        // maps to level 0 with the helper's artifact cost and action "artifact".
        slots[16] = makeUpgradeSlot(
            new ItemStack(Items.NETHER_STAR),
            "§5" + t("gui.roguelite.shop.artifact"),
            hasArtifact ? 1 : 0, 1,
            hasArtifact ? t("gui.roguelite.shop.artifact_owned") :
                t("gui.roguelite.shop.artifact_desc"),
            hasArtifact ? -1 : PermanentUpgradeHelper.getArtifactCost(),
            hasArtifact ? null : "artifact");

        // Row 2 (indices 19 and 21): Chad class, then reroll upgrade.
        if (chadUnlocked) {
            slots[19] = makeUpgradeSlot(
                new ItemStack(ModItems.CLASS_ICON_CHAD.get()),
                "§6" + t("gui.roguelite.shop.chad"),
                1, 1, t("gui.roguelite.shop.chad_unlocked"), -1, null);
        } else {
            // The locked Chad slot mirrors the archer slot above, with one extra description line
            // and action "chad".
            int chadCost = PermanentUpgradeHelper.getChadCost();
            List<String> chadTooltip = new ArrayList<>();
            chadTooltip.add("");
            chadTooltip.add("§7" + t("gui.roguelite.shop.chad_l1"));
            chadTooltip.add("§7" + t("gui.roguelite.shop.chad_l2"));
            chadTooltip.add("§7" + t("gui.roguelite.shop.chad_l3"));
            chadTooltip.add("");
            chadTooltip.add("§7" + t("gui.roguelite.shop.cost", "§6" + chadCost));
            if (coins >= chadCost) {
                chadTooltip.add("§a" + t("gui.roguelite.shop.click_buy"));
            } else {
                chadTooltip.add("§c" + t("gui.roguelite.shop.not_enough"));
            }
            slots[19] = new ShopSlot(
                new ItemStack(ModItems.CLASS_ICON_CHAD.get()),
                "§6" + t("gui.roguelite.shop.chad"),
                chadTooltip, "chad", true);
        }
        int rerollCost = PermanentUpgradeHelper.getRerollCost(rerollLevel);
        // The level itself, not a helper value, is passed as the description argument.
        slots[21] = makeUpgradeSlot(
            new ItemStack(Items.RECOVERY_COMPASS),
            "§b" + t("gui.roguelite.shop.reroll"),
            rerollLevel, 5,
            t("gui.roguelite.shop.reroll_desc", rerollLevel),
            rerollCost, rerollCost >= 0 ? "reroll" : null);

        // Row 3 (index 31): Restart button
        slots[31] = new ShopSlot(
            new ItemStack(Items.ENDER_EYE),
            "§a§l" + t("gui.roguelite.shop.restart"),
            List.of("§7" + t("gui.roguelite.shop.restart_l1"),
                    "§7" + t("gui.roguelite.shop.restart_l2")),
            "__restart__", true);

        // Row 4 (index 44): Close button
        slots[44] = new ShopSlot(
            new ItemStack(Items.BARRIER),
            "§c§l" + t("gui.roguelite.shop.close"),
            List.of("§7" + t("gui.roguelite.shop.close_l1")),
            "__close__", true);
    }

    /**
     * The tooltip layout is blank line, effect text, blank line, level bar, "level x/y", blank
     * line, then either MAX or cost plus affordability. For example, currentLevel 3 with maxLevel
     * 5 gives three green and two dark-red blocks and "3/5". The slot is clickable exactly when
     * buyId is non-null.
     */
    private ShopSlot makeUpgradeSlot(ItemStack icon, String name, int currentLevel, int maxLevel,
                                     String effectDesc, int nextCost, String buyId) {
        boolean maxed = nextCost < 0;
        List<String> tooltip = new ArrayList<>();
        tooltip.add("");
        tooltip.add("§7" + effectDesc);
        tooltip.add("");
        StringBuilder bar = new StringBuilder("§8[");
        // The bar always has maxLevel blocks, so a level above maxLevel just renders every block
        // green.
        for (int i = 0; i < maxLevel; i++) bar.append(i < currentLevel ? "§a█" : "§4█");
        bar.append("§8]");
        tooltip.add(bar.toString());
        tooltip.add("§7" + t("gui.roguelite.shop.level", "§e" + currentLevel + "/" + maxLevel));
        tooltip.add("");
        if (maxed) {
            tooltip.add("§c§lMAX!");
        } else {
            tooltip.add("§7" + t("gui.roguelite.shop.cost", "§6" + nextCost));
            if (coins >= nextCost) {
                tooltip.add("§a" + t("gui.roguelite.shop.click_buy"));
            } else {
                tooltip.add("§c" + t("gui.roguelite.shop.not_enough"));
            }
        }
        return new ShopSlot(icon, name, tooltip, buyId, buyId != null);
    }

    /**
     * Left empty so no inherited background is drawn; render() paints its own translucent
     * full-screen fill instead.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Suppress vanilla blur/menu-background — use our own dim
    }

    /**
     * Returning false keeps the game running while the shop is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // ESC closes the shop
        if (keyCode == 256) { // GLFW_KEY_ESCAPE
            // The event is consumed here so the inherited key handling does not also react to
            // Escape.
            this.onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Flat dark overlay (no vanilla blur)
        graphics.fill(0, 0, this.width, this.height, 0xC0101010);

        // Panel border
        graphics.fill(panelX - 2, panelY - 2, panelX + panelW + 2, panelY + panelH + 2, 0xFF555555);
        // Panel background
        graphics.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xFF2B2B2B);
        // Title bar
        graphics.fill(panelX, panelY, panelX + panelW, panelY + 28, 0xFF1A1A1A);
        // Separator under title
        graphics.fill(panelX, panelY + 28, panelX + panelW, panelY + 30, 0xFFFFD54F);

        // Title
        graphics.drawCenteredString(font, "§6§l" + t("gui.roguelite.shop.title"),
            this.width / 2, panelY + 6, 0xFFFFFF);
        graphics.drawCenteredString(font, "§e⭐ " + t("gui.roguelite.shop.coins", coins),
            this.width / 2, panelY + 18, 0xFFD54F);

        // The hovered slot is captured during the grid pass and its tooltip drawn after everything
        // else, so the tooltip sits above the slots and any inherited rendering.
        ShopSlot hoveredSlot = null;
        int hx = 0, hy = 0;

        // Draw slots grid
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                int idx = row * COLS + col;
                ShopSlot slot = slots[idx];
                if (slot == null) continue;

                int sx = gridX + col * CELL;
                int sy = gridY + row * CELL;

                // Check hover before drawing (for consistent hover state)
                boolean hovered = mouseX >= sx && mouseX < sx + SLOT_SIZE
                    && mouseY >= sy && mouseY < sy + SLOT_SIZE;

                // Slot background
                int slotBg = hovered ? 0xFF4A4A5A : 0xFF3A3A3A;
                // Filler cells get a darker background and no item, so they read as empty space.
                if (slot.icon.is(Items.GRAY_STAINED_GLASS_PANE)) {
                    // Empty/filler slots — darker
                    slotBg = hovered ? 0xFF2A2A2A : 0xFF1E1E1E;
                }

                // Slot border
                graphics.fill(sx, sy, sx + SLOT_SIZE, sy + SLOT_SIZE, 0xFF1A1A1A);
                graphics.fill(sx + 1, sy + 1, sx + SLOT_SIZE - 1, sy + SLOT_SIZE - 1, slotBg);

                // Render item
                if (!slot.icon.is(Items.GRAY_STAINED_GLASS_PANE)) {
                    graphics.renderItem(slot.icon, sx + 1, sy + 1);
                }

                // Filler slots have a null tooltip, so hovering them never produces a tooltip.
                if (hovered && slot.tooltip != null) {
                    hoveredSlot = slot;
                    hx = mouseX;
                    hy = mouseY;
                }
            }
        }

        // Called between the grid and the tooltip so that whatever the superclass draws cannot
        // cover the tooltip.
        super.render(graphics, mouseX, mouseY, partialTick);

        if (hoveredSlot != null && hoveredSlot.tooltip != null) {
            List<Component> lines = new ArrayList<>();
            lines.add(Component.literal(hoveredSlot.name));
            for (String line : hoveredSlot.tooltip) {
                lines.add(Component.literal(line));
            }
            graphics.renderTooltip(font, lines, Optional.empty(), hx, hy);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks are handled here; other buttons go straight to the inherited behaviour.
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);

        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                int idx = row * COLS + col;
                ShopSlot slot = slots[idx];
                // Filler and maxed slots are skipped before the bounds check, so clicking them
                // falls through to the superclass.
                if (slot == null || !slot.clickable || slot.action == null) continue;

                int sx = gridX + col * CELL;
                int sy = gridY + row * CELL;

                // This must match the hover test in render exactly, or a slot could show a tooltip
                // but ignore clicks. At most one slot can match, so the first hit ends the search.
                if (mouseX >= sx && mouseX < sx + SLOT_SIZE && mouseY >= sy && mouseY < sy + SLOT_SIZE) {
                    handleSlotClick(slot);
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void handleSlotClick(ShopSlot slot) {
        // The two double-underscore sentinels are handled locally; every other action string is
        // treated as an upgrade id.
        if ("__close__".equals(slot.action)) {
            this.onClose();
        } else if ("__restart__".equals(slot.action)) {
            // The restart request is sent before the screen closes. A purchase, by contrast,
            // leaves the screen open with its old snapshot values.
            PacketDistributor.sendToServer(
                new C2SRestartRunPayload());
            this.onClose();
        } else {
            // The action string, such as "armor" or "chad", is sent as is; deciding cost and
            // eligibility is left to the receiver of the request.
            PacketDistributor
                .sendToServer(new C2SBuyPermanentUpgradePayload(slot.action));
        }
    }

    /**
     * When action is null, clickable is false for every slot built in init, but mouseClicked
     * checks both fields anyway.
     */
    private record ShopSlot(ItemStack icon, String name, List<String> tooltip, String action, boolean clickable) {}

    /** Shorthand for I18n.get. */
    private static String t(String key, Object... args) {
        // The varargs are passed straight through as format arguments for the translated string,
        // so "cost" with "§6" + 50 fills the placeholder with the coloured number.
        return I18n.get(key, args);
    }
}
