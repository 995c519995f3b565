package com.example.roguelite.dungeon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One floor's generated dungeon: a set of room boxes joined by corridors.
 * Rooms carry their doors, contents-spawned flag and clear state.
 */
public class DungeonLayout {

    public final int floor;
    public final int slot;
    public final int baseY;
    public final DungeonTheme theme;

    /** A doorway piercing a wall: the opening cells and the direction into the room. */
    public record Door(List<BlockPos> blocks, Direction inward) {
    }

    /**
     * A room's interior spans cx±hx by cz±hz, so its width is 2*hx+1 blocks.
     */
    public static class Room {
        public final int gx;
        public final int gz;
        public final int cx;
        public final int cz;
        public int index;
        /** Interior half-extents: interior spans [cx-hx, cx+hx] horizontally. */
        public int hx;
        public int hz;
        /** Interior wall height in blocks. */
        public int height;
        public int depth;
        public boolean spawn;
        public boolean exit;
        public boolean boss;
        public boolean pillars;
        public boolean treasure;
        /** Non-null for special rooms. */
        public SpecialRoom special;
        public boolean isSpecial() { return special != null; }
        /** Special room already claimed. */
        public boolean used;
        /** Wave state of CHALLENGE rooms. */
        public int challengeWave;
        public int challengeDelay;
        public final List<Door> doors = new ArrayList<>();

        public boolean populated;
        public boolean cleared;
        /** Doors shut while the room's wave runs. */
        public boolean locked;
        /** Players currently inside the interior. */
        public final Set<UUID> inside = new HashSet<>();
        /** Explored marker for the fog-of-war map. */
        public boolean visited;

        Room(int gx, int gz, int cx, int cz) {
            this.gx = gx;
            this.gz = gz;
            this.cx = cx;
            this.cz = cz;
        }

        public int minX() { return cx - hx; }
        public int maxX() { return cx + hx; }
        public int minZ() { return cz - hz; }
        public int maxZ() { return cz + hz; }

        public int area() {
            // Example: hx=5, hz=3 gives 11 * 7 = 77 interior cells.
            return (2 * hx + 1) * (2 * hz + 1);
        }

        public boolean containsXZ(double x, double z) {
            // The upper bound is maxX()+1 and exclusive, so the whole last block column counts.
            // With cx=0, hx=2, x lies in [-2, 3).
            return x >= minX() && x < maxX() + 1 && z >= minZ() && z < maxZ() + 1;
        }

        public BoundingBox outer(int baseY) {
            // Adds a one-block wall on every side. Vertically it runs from the floor at baseY to
            // the ceiling at baseY+height+1, both inclusive.
            return new BoundingBox(minX() - 1, baseY, minZ() - 1,
                    maxX() + 1, baseY + height + 1, maxZ() + 1);
        }

        public BlockPos randomFloorSpot(RandomSource random, int baseY, int margin) {
            // The margin keeps picks away from the walls. Once the margin reaches the half-extent,
            // that axis collapses to the centre. Example: hx=5, margin=2 picks x in cx-3..cx+3.
            int mx = Math.max(0, hx - margin);
            int mz = Math.max(0, hz - margin);
            int x = cx + (mx == 0 ? 0 : random.nextInt(mx * 2 + 1) - mx);
            int z = cz + (mz == 0 ? 0 : random.nextInt(mz * 2 + 1) - mz);
            // One above baseY, the block standing on the floor.
            return new BlockPos(x, baseY + 1, z);
        }
    }

    public static class Corridor {
        public final Room a;
        public final Room b;
        public final BoundingBox outer;
        public final BoundingBox inner;
        public final boolean alongX;

        Corridor(Room a, Room b, BoundingBox outer, BoundingBox inner, boolean alongX) {
            this.a = a;
            this.b = b;
            this.outer = outer;
            this.inner = inner;
            this.alongX = alongX;
        }
    }

    public final List<Room> rooms = new ArrayList<>();
    public final List<Corridor> corridors = new ArrayList<>();
    /** Portal blocks available on this floor. */
    public final List<BlockPos> portalBlocks = new ArrayList<>();
    /** Trap floor blocks. */
    public final List<BlockPos> traps = new ArrayList<>();

    /** Chosen start room. */
    public Room spawnRoom;
    /** Room holding the exit portal. */
    public Room exitRoom;

    DungeonLayout(int floor, int slot, int baseY, DungeonTheme theme) {
        this.floor = floor;
        this.slot = slot;
        this.baseY = baseY;
        this.theme = theme;
    }

    /** Outer boxes of all rooms and corridors. */
    public List<BoundingBox> allOuterBoxes() {
        List<BoundingBox> boxes = new ArrayList<>();
        for (Room r : rooms) {
            boxes.add(r.outer(baseY));
        }
        for (Corridor c : corridors) {
            boxes.add(c.outer);
        }
        return boxes;
    }

    public BoundingBox bounds() {
        List<BoundingBox> boxes = allOuterBoxes();
        // Throws if the layout has no rooms and no corridors.
        BoundingBox result = boxes.get(0);
        for (BoundingBox b : boxes) {
            // Folds the boxes pairwise into one box that covers them all.
            result = BoundingBox.encapsulatingBoxes(List.of(result, b)).orElse(result);
        }
        return result;
    }

    public AABB boundsAabb() {
        BoundingBox b = bounds();
        // BoundingBox maxima are inclusive and AABB maxima exclusive, hence the +1 on each max.
        return new AABB(b.minX(), b.minY(), b.minZ(), b.maxX() + 1, b.maxY() + 1, b.maxZ() + 1);
    }

    /** The room whose interior contains {@code (x, z)}, if any. */
    public Room roomAt(double x, double z) {
        // Returns the first room in list order. Corridor interiors never match.
        for (Room r : rooms) {
            if (r.containsXZ(x, z)) {
                return r;
            }
        }
        return null;
    }

    /** Arrival point in the spawn room, two blocks south of its centre. */
    public Vec3 spawnPoint() {
        // Requires spawnRoom to be set. The +0.5 offsets centre the point on the block.
        return new Vec3(spawnRoom.cx + 0.5, baseY + 1, spawnRoom.cz + 2.5);
    }

    public boolean isInside(BlockPos pos) {
        // Rebuilds the box list on every call.
        for (BoundingBox b : allOuterBoxes()) {
            if (b.isInside(pos)) {
                return true;
            }
        }
        return false;
    }
}
