package com.example.roguelite.client.gui;

import com.example.roguelite.client.DungeonMapData;
import com.example.roguelite.dungeon.DungeonDimension;
import com.example.roguelite.dungeon.SpecialRoom;
import com.example.roguelite.network.S2CDungeonMapPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * A mini-map rendered in the top-right corner while in the dungeon. The
 * layout received from the server is scaled to fit a fixed panel, so the map
 * always shows the entire floor at once instead of a small window around the
 * player.
 */
public final class MinimapHud {

    /** Fixed panel width in GUI pixels, regardless of layout size. */
    private static final int SIZE = 92;

    /**
     * Draws after the vanilla HUD, and only in the dungeon dimension, with a loaded player and
     * level, while the GUI is shown and the debug screen is closed.
     */
    @SubscribeEvent
    public void onRender(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        if (!DungeonDimension.is(mc.level)) return;
        if (mc.options.hideGui || mc.getDebugOverlay().showDebugScreen()) return;

        S2CDungeonMapPayload map = DungeonMapData.get();
        // An empty room list would leave the bounds at MAX_VALUE/MIN_VALUE, so the span below
        // would overflow. This return must stay ahead of render().
        if (map == null || map.rooms().length == 0) return;

        render(event.getGuiGraphics(), mc, map);
    }

    private void render(GuiGraphics graphics, Minecraft mc, S2CDungeonMapPayload map) {
        // Rooms are packed six ints each: minX, minZ, maxX, maxZ, flags, special. Corridors are
        // packed four ints each: minX, minZ, maxX, maxZ. Max coordinates are inclusive, hence the
        // +1 when computing widths.
        int[] rooms = map.rooms();
        int[] corridors = map.corridors();

        // Bounding box of the whole level — the map auto-zooms to whatever
        // space the floor actually uses instead of using fixed cells.
        int minX = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (int i = 0; i < rooms.length; i += 6) {
            minX = Math.min(minX, rooms[i]);
            minZ = Math.min(minZ, rooms[i + 1]);
            maxX = Math.max(maxX, rooms[i + 2]);
            maxZ = Math.max(maxZ, rooms[i + 3]);
        }

        // Hide the whole map once the player is well outside the layout
        // footprint.
        Player self = mc.player;
        // 40 blocks of slack around the footprint before the map hides.
        if (self.getX() < minX - 40 || self.getX() > maxX + 40
                || self.getZ() < minZ - 40 || self.getZ() > maxZ + 40) {
            return;
        }

        // The larger axis sets the scale, so both axes share one scale and rooms keep their
        // proportions.
        int span = Math.max(maxX - minX + 1, maxZ - minZ + 1);
        // Leaves a 4px inset on each side. An 84-block span gives scale 1.0, and a 168-block span
        // gives 0.5.
        float scale = (SIZE - 8) / (float) span;

        int x0 = graphics.guiWidth() - SIZE - 6;
        // Sit below the effect display (~50px tall) when any potion effect is
        // active, so the map never overlaps it.
        int y0 = 6 + (mc.player.getActiveEffects().isEmpty() ? 0 : 52);

        // Center whatever is left of the panel after scaling.
        int offX = x0 + 4 + Math.round(((SIZE - 8) - (maxX - minX + 1) * scale) / 2f);
        // Centers the shorter axis. For a layout 84 wide and 42 deep at scale 1.0, offY gains (84
        // - 42) / 2 = 21px.
        int offY = y0 + 4 + Math.round(((SIZE - 8) - (maxZ - minZ + 1) * scale) / 2f);

        // Frame + translucent backdrop.
        graphics.fill(x0 - 1, y0 - 1, x0 + SIZE + 1, y0 + SIZE + 1, 0xFF0A0A0E);
        graphics.fill(x0, y0, x0 + SIZE, y0 + SIZE, 0xC0141418);

        // Corridors first, so the rooms are drawn over them.
        for (int i = 0; i < corridors.length; i += 4) {
            int cx0 = offX + Math.round((corridors[i] - minX) * scale);
            int cz0 = offY + Math.round((corridors[i + 1] - minZ) * scale);
            int cx1 = offX + Math.round((corridors[i + 2] - minX + 1) * scale);
            int cz1 = offY + Math.round((corridors[i + 3] - minZ + 1) * scale);
            // Keeps corridors at least 1px wide, because at small scales a 1-block corridor would
            // otherwise round to zero width.
            graphics.fill(cx0, cz0, Math.max(cx0 + 1, cx1), Math.max(cz0 + 1, cz1), 0xFF3C3C44);
        }

        for (int i = 0; i < rooms.length; i += 6) {
            int cx0 = offX + Math.round((rooms[i] - minX) * scale);
            int cz0 = offY + Math.round((rooms[i + 1] - minZ) * scale);
            int cx1 = offX + Math.round((rooms[i + 2] - minX + 1) * scale);
            int cz1 = offY + Math.round((rooms[i + 3] - minZ + 1) * scale);
            int flags = rooms[i + 4];
            int special = rooms[i + 5];

            // Bit 4 marks a visited room. Unvisited rooms get the fog color and no icon, whatever
            // their other bits.
            boolean visited = (flags & 4) != 0;

            int fill;
            if (!visited) {
                fill = 0xFF1C1C22; // fog of war
            } else if ((flags & 0x10) != 0) {
                fill = 0xFF7A2424;
            } else if ((flags & 8) != 0) {
                fill = 0xFF2E5A34;
            } else {
                fill = 0xFF5A5A64;
            }
            graphics.fill(cx0, cz0, cx1, cz1, fill);

            // Outline: flagged rooms get their own accent color, special rooms
            // use their type color once visited.
            int border = 0xFF6E6E78;
            // Bit 2 takes precedence over bit 1 and the special color, but only once visited. Bit
            // 1 shows its border even on unvisited rooms.
            if (visited && (flags & 2) != 0) {
                border = 0xFFB050FF;
            } else if ((flags & 1) != 0) {
                border = 0xFF50D070;
            } else if (visited && special >= 0) {
                border = specialColor(special);
            }
            outline(graphics, cx0, cz0, cx1, cz1, border);

            // Room icons.
            if (visited) {
                String icon = null;
                if ((flags & 2) != 0) {
                    icon = "◉";
                } else if (special >= 0) {
                    icon = specialIcon(special);
                }
                if (icon != null) {
                    int cx = (cx0 + cx1) / 2;
                    int cz = (cz0 + cz1) / 2;
                    // Bit 0x20 greys the icon but leaves the border color alone.
                    int color = (flags & 0x20) != 0 ? 0xFF808080 : border;
                    graphics.drawString(mc.font, icon, cx - mc.font.width(icon) / 2, cz - 4, color, true);
                }
            }
        }

        // Other players in the dungeon, so teammates can see each other's
        // positions at a glance. Spectators are skipped unless it's the
        // local player.
        for (Player p : mc.level.players()) {
            if (p.isSpectator() && p != self) continue;
            int px = offX + Math.round((float) (p.getX() - minX) * scale);
            int pz = offY + Math.round((float) (p.getZ() - minZ) * scale);
            if (p == self) {
                // Local player gets a directional arrow: white dot with a
                // tiny yellow pixel pushed out in the direction they face.
                double yaw = Math.toRadians(p.getYRot());
                // Minecraft yaw 0 faces +Z, and screen y follows Z. So yaw 90 gives dx = -3, dz =
                // 0, which points toward -X.
                int dx = (int) Math.round(-Math.sin(yaw) * 3);
                int dz = (int) Math.round(Math.cos(yaw) * 3);
                graphics.fill(px - 1, pz - 1, px + 2, pz + 2, 0xFFFFFFFF);
                graphics.fill(px + dx, pz + dz, px + dx + 1, pz + dz + 1, 0xFFFFE070);
            } else {
                graphics.fill(px - 1, pz - 1, px + 2, pz + 2, 0xFF50B8FF);
            }
        }

        String title = I18n.get("gui.roguelite.minimap_floor", map.floor())
                + (map.ascension() > 0 ? "  ✦" + map.ascension() : "");
        graphics.drawString(mc.font, title, x0 + 3, y0 + SIZE - 10, 0xFFB0B0B8, true);
    }

    /**
     * Draws four 1px strips on the inside edges of the rectangle, so the outline overlaps the room
     * fill rather than growing it.
     */
    private static void outline(GuiGraphics graphics, int x0, int z0, int x1, int z1, int color) {
        graphics.fill(x0, z0, x1, z0 + 1, color);
        graphics.fill(x0, z1 - 1, x1, z1, color);
        graphics.fill(x0, z0, x0 + 1, z1, color);
        graphics.fill(x1 - 1, z0, x1, z1, color);
    }

    private static int specialColor(int special) {
        // This switch is exhaustive over SpecialRoom, so a new constant must be added here and in
        // specialIcon.
        return switch (SpecialRoom.values()[special]) {
            case TREASURE -> 0xFFFFD040;
            case FOUNTAIN -> 0xFF50C8FF;
            case ALTAR -> 0xFFE03030;
            case CHALLENGE -> 0xFFFF8A30;
            case VAULT -> 0xFFFFB000;
        };
    }

    private static String specialIcon(int special) {
        return switch (SpecialRoom.values()[special]) {
            case TREASURE -> "$";
            case FOUNTAIN -> "~";
            case ALTAR -> "☠";
            case CHALLENGE -> "!";
            case VAULT -> "⚿";
        };
    }
}
