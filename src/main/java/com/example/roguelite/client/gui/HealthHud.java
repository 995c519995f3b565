package com.example.roguelite.client.gui;

import com.example.roguelite.client.ClientShieldData;
import com.example.roguelite.dungeon.DungeonDimension;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * In the dungeon, replaces the vanilla heart row with a numeric health bar (plus a
 * shield bar while the player has a shield) and hides the food bar.
 */
public final class HealthHud {
    /**
     * x = centre - 91 and a width of 81 put the bar where the vanilla heart row is drawn.
     */
    private static final int WIDTH = 81;
    private static final int HEIGHT = 9;
    // Ghost bar: drains slowly behind the real HP bar, so a hit draws the eye to what
    // it actually cost.
    private float shownHealth = -1;

    @SubscribeEvent
    public void onRenderLayer(RenderGuiLayerEvent.Pre event) {
        // Hide the food bar inside the dungeon.
        if (event.getName().equals(VanillaGuiLayers.FOOD_LEVEL)) {
            Minecraft mc = Minecraft.getInstance();
            // Return here either way, so the food layer never reaches the health-layer logic
            // below.
            if (mc.level != null && DungeonDimension.is(mc.level)) event.setCanceled(true);
            return;
        }
        if (!event.getName().equals(VanillaGuiLayers.PLAYER_HEALTH)) return;
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null || mc.level == null || !DungeonDimension.is(mc.level)) return;
        // Where the player cannot be hurt, nothing is cancelled and the vanilla layer is left as
        // is.
        if (mc.gameMode == null || !mc.gameMode.canHurtPlayer()) return;

        // Replace the vanilla hearts with the health bar, then stack the shield bar above it.
        event.setCanceled(true);
        render(event.getGuiGraphics(), mc, player);
        // Raising leftHeight pushes later left-side layers above this bar: 9 px bar + 2 px gap,
        // then 10 more for the shield.
        mc.gui.leftHeight += 11;
        if (ClientShieldData.maxShield() > 0f) {
            renderShield(event.getGuiGraphics(), mc, player);
            mc.gui.leftHeight += 10;
        }
    }

    // Animated shield chip: eases toward the current shield instead of snapping to the new width.
    private float shownShield = -1;

    private void renderShield(GuiGraphics g, Minecraft mc, Player player) {
        int x = g.guiWidth() / 2 - 91;
        int y = g.guiHeight() - mc.gui.leftHeight;
        // The floor of 1 avoids dividing by zero when the shield or health maximum is 0.
        float max = Math.max(1f, ClientShieldData.maxShield());
        float sh = Mth.clamp(ClientShieldData.shield(), 0f, max);
        if (shownShield < 0f) shownShield = sh;
        // Ease toward the target instead of snapping — drains fast, so it still reads the
        // moment the hit lands, just smoothly rather than in one frame.
        shownShield += (sh - shownShield) * 0.3f;
        int inner = WIDTH - 2;
        int w = Math.round(inner * shownShield / max);

        // Below 0.01 the shield counts as broken, so float leftovers do not read as a sliver.
        boolean broken = sh <= 0.01f;
        // Soft pulse while the shield is rebuilding.
        boolean regenerating = !broken && sh < max - 0.01f;
        g.fill(x, y, x + WIDTH, y + HEIGHT, 0xFF0A1018);
        g.fill(x + 1, y + 1, x + WIDTH - 1, y + HEIGHT - 1,
                broken ? 0xFF2A2A30 : 0xFF14263A);

        // Blue fill, blinking toward a lighter shade while regenerating.
        int color = regenerating && player.tickCount / 4 % 2 == 0 ? 0xFF7FD8FF : 0xFF3BA8F0;
        g.fill(x + 1, y + 1, x + 1 + w, y + HEIGHT - 1, color);
        g.fill(x + 1, y + 1, x + 1 + w, y + 3, 0x50FFFFFF); // top sheen

        // A short "broken" label replaces the raw reading when the shield is down.
        String text = broken
                ? "⛨ " + I18n.get("gui.roguelite.shield_broken_short")
                : (int) Math.ceil(sh) + " / " + (int) max + " ⛨";
        int tw = mc.font.width(text);
        g.drawString(mc.font, text, x + (WIDTH - tw) / 2, y + 1,
                broken ? 0xFF9A9AA4 : 0xFFFFFFFF, true);
    }

    private void render(GuiGraphics g, Minecraft mc, Player player) {
        int x = g.guiWidth() / 2 - 91;
        int y = g.guiHeight() - mc.gui.leftHeight;
        float max = Math.max(1f, player.getMaxHealth());
        float hp = Mth.clamp(player.getHealth(), 0f, max);
        float absorb = player.getAbsorptionAmount();

        // Ghost bar: snaps up on heal, then drains toward the real HP after a hit.
        if (shownHealth < 0f || shownHealth < hp) {
            shownHealth = hp; // heal or first frame: snap straight to real HP, ghost follows
        } else {
            // Trails the real bar by a small per-frame drain, so big hits leave a visible
            // "where HP used to be" sliver that vanishes over a few frames.
            shownHealth = Math.max(hp, shownHealth - max * 0.01f);
        }

        int inner = WIDTH - 2;
        int hpW = Math.round(inner * hp / max);
        int ghostW = Math.round(inner * shownHealth / max);
        float ratio = hp / max;
        // Above 50% the bar is red, above 25% orange, otherwise yellow with the blink below.
        int color = ratio > 0.5f ? 0xFFD83A3A : ratio > 0.25f ? 0xFFE0781E : 0xFFF2C12E;
        // Low-HP pulse: the fill blinks to a brighter red.
        boolean low = ratio <= 0.25f && player.tickCount / 5 % 2 == 0;

        g.fill(x, y, x + WIDTH, y + HEIGHT, 0xFF101014);
        g.fill(x + 1, y + 1, x + WIDTH - 1, y + HEIGHT - 1, 0xFF3A1A1A); // empty track

        // Ghost gap first (light shade), then the real bar on top of it.
        if (ghostW > hpW) {
            g.fill(x + 1 + hpW, y + 1, x + 1 + ghostW, y + HEIGHT - 1, 0xFFF0E6E6);
        }
        g.fill(x + 1, y + 1, x + 1 + hpW, y + HEIGHT - 1, low ? 0xFFFF5050 : color);
        g.fill(x + 1, y + 1, x + 1 + hpW, y + 3, 0x40FFFFFF); // top sheen

        if (absorb > 0f) {
            // Absorption is capped at the full bar width and drawn as a 2 px strip along the
            // bottom edge.
            int aW = Math.min(inner, Math.round(inner * absorb / max));
            g.fill(x + 1, y + HEIGHT - 3, x + 1 + aW, y + HEIGHT - 1, 0xFFFFD24A);
        }

        // The bar already reads as "progress", so the text carries raw numbers only.
        String text = (int) Math.ceil(hp) + (absorb > 0f ? "+" + (int) Math.ceil(absorb) : "")
                + " / " + (int) max + " " + I18n.get("gui.roguelite.unit.hp");
        int tw = mc.font.width(text);
        g.drawString(mc.font, text, x + (WIDTH - tw) / 2, y + 1, 0xFFFFFFFF, true);
    }
}
