/*
 * Draws a top-down PNG of a dungeon layout at SCALE pixels per block by sampling three block
 * heights around layout.baseY in each column. It then outlines the spawn and exit rooms, plots
 * mobs and players, and writes a two-line legend in a strip under the map. The parent directories
 * of out are created, and out is returned.
 */
package com.example.roguelite.test;

import com.example.roguelite.dungeon.DungeonLayout;
import com.example.roguelite.init.ModBlocks;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.imageio.ImageIO;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Génère une image de la carte du donjon (vue de dessus) : murs / sol / portail, la salle
 * de départ (vert), la salle de sortie (violet), la position des mobs (rouge) et des
 * joueurs (blanc).
 */
public final class DungeonMapRenderer {

    private static final int SCALE = 5; // pixels par bloc

    private DungeonMapRenderer() {
    }

    public static File render(ServerLevel level, DungeonLayout layout, Collection<? extends Entity> mobs,
                              Collection<? extends Entity> players, File out) throws IOException {
        BoundingBox b = layout.bounds();
        int w = b.getXSpan();
        int h = b.getZSpan();
        int legendH = 40;
        // The image is at least 430 pixels wide, leaving room for the legend even when w·SCALE is
        // smaller. Its height adds the 40-pixel legend strip, so a 60×40 dungeon gives a 430×240
        // image.
        BufferedImage img = new BufferedImage(Math.max(w * SCALE, 430), h * SCALE + legendH, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(12, 12, 16));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int floorY = layout.baseY;
        for (int x = b.minX(); x <= b.maxX(); x++) {
            for (int z = b.minZ(); z <= b.maxZ(); z++) {
                pos.set(x, floorY + 1, z);
                BlockState above = level.getBlockState(pos);
                pos.set(x, floorY + 2, z);
                BlockState above2 = level.getBlockState(pos);
                pos.set(x, floorY, z);
                BlockState floor = level.getBlockState(pos);
                Color c;
                // Colours are chosen in priority order. A portal at either block above the floor
                // wins. Next, a solid block at floorY+1 is drawn as a wall at 45% brightness.
                // Otherwise a non-air floor uses its map colour, dimmed to 80% if anything non-air
                // stands on it. Columns with an air floor keep the background.
                if (above.is(ModBlocks.DUNGEON_PORTAL.get()) || above2.is(ModBlocks.DUNGEON_PORTAL.get())) {
                    c = new Color(170, 60, 255);
                } else if (!above.isAir() && !above.canBeReplaced() && above.isSolid()) {
                    c = shade(new Color(above.getMapColor(level, pos).col), 0.45f);
                } else if (!floor.isAir()) {
                    c = new Color(floor.getMapColor(level, pos).col);
                    if (!above.isAir()) c = shade(c, 0.8f);
                } else {
                    continue;
                }
                g.setColor(c);
                // Pixel coordinates are block offsets from the bounding-box minimum times SCALE,
                // so block minX+3 starts at pixel 15.
                g.fillRect((x - b.minX()) * SCALE, (z - b.minZ()) * SCALE, SCALE, SCALE);
            }
        }

        // salle de départ en vert
        DungeonLayout.Room sr = layout.spawnRoom;
        g.setColor(new Color(60, 220, 90));
        g.setStroke(new BasicStroke(2f));
        // Room bounds are inclusive, hence the +1: a room spanning x 10 to 19 is 10 blocks, which
        // is 50 pixels wide.
        g.drawRect((sr.minX() - b.minX()) * SCALE, (sr.minZ() - b.minZ()) * SCALE,
                (sr.maxX() - sr.minX() + 1) * SCALE, (sr.maxZ() - sr.minZ() + 1) * SCALE);

        // salle de sortie (portail) en violet
        DungeonLayout.Room er = layout.exitRoom;
        g.setColor(new Color(190, 80, 255));
        g.drawRect((er.minX() - b.minX()) * SCALE, (er.minZ() - b.minZ()) * SCALE,
                (er.maxX() - er.minX() + 1) * SCALE, (er.maxZ() - er.minZ() + 1) * SCALE);

        // mobs en rouge
        for (Entity mob : mobs) {
            g.setColor(new Color(235, 40, 40));
            int px = (int) ((mob.getX() - b.minX()) * SCALE);
            int pz = (int) ((mob.getZ() - b.minZ()) * SCALE);
            // The dot radius is half the hitbox width in pixels, with a minimum of 3. A 0.6-wide
            // mob gives (int)1.5 = 1, which is raised to 3.
            int r = Math.max(3, (int) (mob.getBbWidth() * SCALE / 2f));
            g.fillOval(px - r, pz - r, r * 2, r * 2);
        }

        // joueurs en blanc
        for (Entity pl : players) {
            g.setColor(Color.WHITE);
            int px = (int) ((pl.getX() - b.minX()) * SCALE);
            int pz = (int) ((pl.getZ() - b.minZ()) * SCALE);
            g.fillRect(px - 3, pz - 3, 7, 7);
        }

        g.setColor(Color.WHITE);
        g.setFont(new Font("SansSerif", Font.BOLD, 14));
        // Legend baselines sit 16 and 33 pixels below the last map row, inside the 40-pixel strip.
        g.drawString("Etage " + layout.floor + " - " + layout.theme.name() + " - "
                + layout.rooms.size() + " salles - " + mobs.size() + " mobs", 8, h * SCALE + 16);
        g.setFont(new Font("SansSerif", Font.PLAIN, 12));
        g.drawString("vert = depart, violet = sortie/portail, rouge = mobs, blanc = joueur",
                8, h * SCALE + 33);
        g.dispose();

        // Parent directories are created before writing. A failure in ImageIO.write reaches the
        // caller as an IOException.
        out.getParentFile().mkdirs();
        ImageIO.write(img, "png", out);
        return out;
    }

    private static Color shade(Color c, float f) {
        // Scales each RGB channel by f and truncates, so 200 at 0.45 becomes 90. The result is
        // opaque.
        return new Color((int) (c.getRed() * f), (int) (c.getGreen() * f), (int) (c.getBlue() * f));
    }
}
