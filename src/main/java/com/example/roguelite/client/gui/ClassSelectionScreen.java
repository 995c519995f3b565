/*
 * Builds a class-picker screen from three unlock flags and lets a left click send the chosen class
 * to the server. On each init it recomputes a centered panel and fills a 9x3 row-major slot array,
 * first with inert glass filler and then with the swordsman and three other classes in row 1. Each
 * of the three unlockable classes gets a real or a barrier slot depending on its flag. The render
 * and mouseClicked methods walk the same grid with the same origin and pitch, so drawing, hover
 * and click hit areas line up. A click on a clickable slot sends its class index and closes the
 * screen; Escape is swallowed.
 */
package com.example.roguelite.client.gui;

import com.example.roguelite.init.ModItems;
import com.example.roguelite.network.C2SPickClassPayload;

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
 * Class picker: a dark panel with a header and a 9x3 slot grid.
 * Empty slots are gray glass; locked classes show a barrier with an unlock hint.
 */
public class ClassSelectionScreen extends Screen {
    /**
     * Fixed at construction; init reads them each time it rebuilds the slots, to choose between
     * the class icon and a barrier placeholder.
     */
    private final boolean archerUnlocked;
    private final boolean chadUnlocked;
    private final boolean cactusUnlocked;

    private static final int COLS = 9;
    private static final int ROWS = 3;
    /**
     * Drawn square size; CELL is the pitch, so neighbouring slots are separated by a 2px gap that
     * neither hover nor click responds to.
     */
    private static final int SLOT_SIZE = 18;
    private static final int CELL = 20;

    /**
     * Set in init and read by both render and mouseClicked, so all three must use the same formula
     * for a slot's screen position.
     */
    private int gridX, gridY;
    private int panelX, panelY, panelW, panelH;

    /**
     * classIndex is -1 and clickable false for filler and locked slots; a null tooltip suppresses
     * the hover tooltip entirely, and name becomes the tooltip's first line.
     */
    private record ClassSlot(ItemStack icon, String name, List<String> tooltip, int classIndex, boolean clickable) {}

    /**
     * Row-major: index = row * COLS + col, for 27 entries.
     */
    private final ClassSlot[] slots = new ClassSlot[COLS * ROWS];

    public ClassSelectionScreen(boolean archerUnlocked, boolean chadUnlocked, boolean cactusUnlocked) {
        super(Component.translatable("gui.roguelite.class.title"));
        this.archerUnlocked = archerUnlocked;
        this.chadUnlocked = chadUnlocked;
        this.cactusUnlocked = cactusUnlocked;
    }

    @Override
    protected void init() {
        super.init();
        panelW = 194;
        panelH = 110;
        // Centers the panel, e.g. a 480x270 GUI gives panelX = (480 - 194) / 2 = 143 and panelY =
        // (270 - 110) / 2 = 80.
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;
        gridX = panelX + 7;
        // Places the grid below the 28px header and its 2px gold divider, with extra space between
        // them.
        gridY = panelY + 28 + 10;

        // Fill all slots with gray glass
        for (int i = 0; i < slots.length; i++) {
            // Filler has a null tooltip and classIndex -1, so it shows nothing on hover and is
            // skipped on click; this pass also ensures every index is non-null before the class
            // slots overwrite four of them.
            slots[i] = new ClassSlot(new ItemStack(Items.GRAY_STAINED_GLASS_PANE), "", null, -1, false);
        }

        // Swordsman: row index 1, col 1 → index = 1*9 + 1 = 10
        slots[10] = new ClassSlot(new ItemStack(ModItems.CLASS_ICON_SWORDSMAN.get()),
            "§f§l" + t("gui.roguelite.class.swordsman"),
            List.of(
                "",
                "§7" + t("gui.roguelite.class.swordsman.l1"),
                "§7" + t("gui.roguelite.class.swordsman.l2"),
                "",
                "§a" + t("gui.roguelite.class.pick")),
            0, true);

        // Archer row index 1, col 3
        if (archerUnlocked) {
            // Index 12; class index 1 is the value sent to the server on pick.
            slots[1 * COLS + 3] = new ClassSlot(new ItemStack(ModItems.CLASS_ICON_ARCHER.get()),
                "§6§l" + t("gui.roguelite.class.archer"),
                List.of(
                    "",
                    "§7" + t("gui.roguelite.class.archer.l1"),
                    "§7" + t("gui.roguelite.class.archer.l2"),
                    "§7" + t("gui.roguelite.class.archer.l3"),
                    "",
                    "§e" + t("gui.roguelite.class.archer.l4"),
                    "§c" + t("gui.roguelite.class.archer.l5"),
                    "",
                    "§a" + t("gui.roguelite.class.pick")),
                1, true);
        } else {
            // Locked variant: barrier icon with a shop hint, unclickable and carrying index -1 so
            // mouseClicked skips it.
            slots[1 * COLS + 3] = new ClassSlot(new ItemStack(Items.BARRIER),
                "§c§l" + t("gui.roguelite.class.archer_locked"),
                List.of(
                    "",
                    "§7" + t("gui.roguelite.class.buy_archer"),
                    "§7" + t("gui.roguelite.class.in_shop"),
                    "§7" + t("gui.roguelite.class.to_unlock"),
                    "",
                    "§c" + t("gui.roguelite.class.locked")),
                -1, false);
        }

        // Chad row index 1, col 5
        if (chadUnlocked) {
            // Index 14, class index 2.
            slots[1 * COLS + 5] = new ClassSlot(new ItemStack(ModItems.CLASS_ICON_CHAD.get()),
                "§6§l" + t("gui.roguelite.class.chad"),
                List.of(
                    "",
                    "§7" + t("gui.roguelite.class.chad.l1"),
                    "§7" + t("gui.roguelite.class.chad.l2"),
                    "§7" + t("gui.roguelite.class.chad.l3"),
                    "",
                    "§e" + t("gui.roguelite.class.chad.l4"),
                    "§e" + t("gui.roguelite.class.chad.l5"),
                    "",
                    "§a" + t("gui.roguelite.class.pick")),
                2, true);
        } else {
            slots[1 * COLS + 5] = new ClassSlot(new ItemStack(Items.BARRIER),
                "§c§l" + t("gui.roguelite.class.chad_locked"),
                List.of(
                    "",
                    "§7" + t("gui.roguelite.class.buy_chad"),
                    "§7" + t("gui.roguelite.class.in_shop"),
                    "§7" + t("gui.roguelite.class.to_unlock"),
                    "",
                    "§c" + t("gui.roguelite.class.locked")),
                -1, false);
        }

        // Cactus at row index 1 (index 7 in the row)
        if (cactusUnlocked) {
            // Index 16, class index 3.
            slots[1 * COLS + 7] = new ClassSlot(new ItemStack(ModItems.CLASS_ICON_CACTUS.get()),
                "§2§l" + t("gui.roguelite.class.cactus"),
                List.of(
                    "",
                    "§7" + t("gui.roguelite.class.cactus.l1"),
                    "§7" + t("gui.roguelite.class.cactus.l2"),
                    "",
                    "§e" + t("gui.roguelite.class.cactus.l3"),
                    "§e" + t("gui.roguelite.class.cactus.l4"),
                    "",
                    "§a" + t("gui.roguelite.class.pick")),
                3, true);
        } else {
            // Locked cactus shows only its name and the locked line, with no shop hint.
            slots[1 * COLS + 7] = new ClassSlot(new ItemStack(Items.BARRIER),
                "§c§l" + t("gui.roguelite.class.cactus"),
                List.of(
                    "",
                    "§c" + t("gui.roguelite.class.locked")),
                -1, false);
        }
    }

    /**
     * Left empty because render paints its own translucent full-screen fill.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    /**
     * Returning false keeps the game running behind the screen instead of pausing it.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 is the GLFW Escape key; consuming it here keeps the screen open, so picking a class
        // is the only way out through this screen.
        if (keyCode == 256) return true; // block ESC
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Dark dungeon panel
        graphics.fill(0, 0, width, height, 0xC0101010);
        // Filling a rectangle 2px larger first and then the panel on top leaves a 2px gray border.
        graphics.fill(panelX - 2, panelY - 2, panelX + panelW + 2, panelY + panelH + 2, 0xFF555555);
        graphics.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xFF2B2B2B);

        // Header bar
        graphics.fill(panelX, panelY, panelX + panelW, panelY + 28, 0xFF1A1A1A);
        graphics.fill(panelX, panelY + 28, panelX + panelW, panelY + 30, 0xFFFFD54F);
        // width / 2 is the panel's center because the panel is centered on screen.
        graphics.drawCenteredString(font, "§6§l" + t("gui.roguelite.class.header"), width / 2, panelY + 6, 0xFFFFFF);
        graphics.drawCenteredString(font, "§7" + t("gui.roguelite.class.subheader"), width / 2, panelY + 18, 0xAAAAAA);

        // Grid
        ClassSlot hoveredSlot = null;
        // Mouse position captured for the tooltip, which is drawn only after the whole grid.
        int hx = 0, hy = 0;
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                int idx = row * COLS + col;
                ClassSlot slot = slots[idx];
                if (slot == null) continue;

                int sx = gridX + col * CELL;
                int sy = gridY + row * CELL;
                // Half-open bounds over exactly SLOT_SIZE pixels; mouseClicked repeats the same
                // test.
                boolean hovered = mouseX >= sx && mouseX < sx + SLOT_SIZE && mouseY >= sy && mouseY < sy + SLOT_SIZE;

                int slotBg = hovered ? 0xFF4A4A5A : 0xFF3A3A3A;
                // Gray glass slots are darker / muted
                if (slot.icon.is(Items.GRAY_STAINED_GLASS_PANE)) {
                    // Filler slots get darker backgrounds in both states so the class slots stand
                    // out.
                    slotBg = hovered ? 0xFF2A2A2A : 0xFF1E1E1E;
                }

                graphics.fill(sx, sy, sx + SLOT_SIZE, sy + SLOT_SIZE, 0xFF1A1A1A);
                // A 1px inset over the dark fill gives each slot a border.
                graphics.fill(sx + 1, sy + 1, sx + SLOT_SIZE - 1, sy + SLOT_SIZE - 1, slotBg);

                // Glass is never drawn as an item, so filler reads as an empty dark square.
                if (!slot.icon.is(Items.GRAY_STAINED_GLASS_PANE)) {
                    graphics.renderItem(slot.icon, sx + 1, sy + 1);
                }

                // The tooltip check keeps filler slots from registering as hovered.
                if (hovered && slot.tooltip != null) {
                    hoveredSlot = slot;
                    hx = mouseX;
                    hy = mouseY;
                }
            }
        }

        // Tooltips on hover (render after item layout)
        super.render(graphics, mouseX, mouseY, partialTick);
        // Drawn after super.render so the tooltip sits above anything the base screen renders.
        if (hoveredSlot != null && hoveredSlot.tooltip != null) {
            List<Component> lines = new ArrayList<>();
            lines.add(Component.literal(hoveredSlot.name));
            for (String line : hoveredSlot.tooltip) {
                // The § codes inside these literal strings are applied as colour and bold
                // formatting when the font draws them.
                lines.add(Component.literal(line));
            }
            graphics.renderTooltip(font, lines, Optional.empty(), hx, hy);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button (0) can pick; other buttons go straight to the default handling.
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);

        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                int idx = row * COLS + col;
                ClassSlot slot = slots[idx];
                // Locked and filler slots are skipped before any hit test.
                if (slot == null || !slot.clickable || slot.classIndex < 0) continue;

                int sx = gridX + col * CELL;
                int sy = gridY + row * CELL;
                if (mouseX >= sx && mouseX < sx + SLOT_SIZE && mouseY >= sy && mouseY < sy + SLOT_SIZE) {
                    // The packet is sent before onClose, so the choice goes out even though the
                    // screen is then removed.
                    PacketDistributor.sendToServer(new C2SPickClassPayload(slot.classIndex));
                    onClose();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Looks up a translation key on the client, passing args through as format arguments.
     */
    private static String t(String key, Object... args) {
        return I18n.get(key, args);
    }
}
