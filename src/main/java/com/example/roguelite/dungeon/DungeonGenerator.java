package com.example.roguelite.dungeon;

import com.example.roguelite.block.RoomGateBlock;
import com.example.roguelite.block.RuneChestBlock;
import com.example.roguelite.entity.WaveWaveComposer;
import com.example.roguelite.init.ModBlocks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;

/**
 * Générateur de donjons procédural.
 *
 * Principe : chaque étage est planifié sur une grille 5×5 (26 blocs par cellule).
 * On place la salle de départ au centre, puis on ajoute des salles voisines au hasard
 * jusqu'au nombre de salles voulu, en s'appuyant surtout sur les dernières salles
 * créées pour produire des chaînes allongées. Quelques connexions supplémentaires
 * créent des boucles. La salle la plus profonde devient la salle de sortie, qui
 * accueille le portail.
 *
 * Les salles voisines sont reliées par des couloirs ; chaque ouverture reçoit une
 * <em>porte</em> que l'on ouvre et ferme selon la progression.
 *
 * Le travail se fait en deux temps :
 *  1. {@link #plan(int, int, RandomSource)} produit un {@link DungeonLayout} (géométrie
 *     pure, aucun accès au monde) ;
 *  2. {@link #build(ServerLevel, DungeonLayout, RandomSource)} écrit les blocs.
 */
public final class DungeonGenerator {

    private DungeonGenerator() {}

    /** Taille d'une cellule, en blocs. */
    public static final int CELL    = 26;

    /** Cellules par côté de la grille. */
    public static final int GRID    = 5;

    /** Altitude du sol de l'étage. */
    public static final int BASE_Y  = 64;

    /** Écart de coordonnées X entre deux slots voisins. */
    public static final int SLOT_SPACING = 512;

    /** Demi-largeur des couloirs (espace utile = 1 + 2·1 = 3). */
    private static final int CORRIDOR_HALF = 1;
    /** Hauteur utile des couloirs. */
    private static final int CORRIDOR_HEIGHT = 4;

    /** Demi-taille de la salle de boss (sol 23×23). */
    private static final int BOSS_HALF = 11;
    private static final int BOSS_HEIGHT = 14;

    /** Flags de pose : mise à jour des clients, sans mise à jour des formes voisines. */
    private static final int FLAGS = 18;

    /**
     * The order is +X, −X, +Z, −Z. Expansion picks one direction at random; the loop pass tries
     * all four.
     */
    private static final int[][] DIRS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    /** Un étage de boss tous les 10 étages. */
    public static boolean isBossFloor(int floor) {
        // Floor 0 and negative floors are never boss floors.
        return floor > 0 && floor % 10 == 0;
    }

    /** Nombre de salles selon l'étage, départ et sortie compris. */
    public static int roomCountFor(int floor) {
        if (isBossFloor(floor)) return 5;
        // Floor 0 gives 5 rooms, floor 9 gives 8, and floor 18 and above stay at 11. Boss floors
        // use 5 whatever their number.
        return Math.min(11, 5 + floor / 3);
    }

    /**
     * Nombre de monstres typique d'une vague de l'étage, calculé à partir du budget
     * de {@code WaveWaveComposer} à raison d'environ 2,6 de budget par monstre —
     * utilisé pour dimensionner les salles.
     */
    public static int estimateMobs(int floor, double budgetMult) {
        // Example: a budget of 26 with multiplier 1.5 gives 39 / 2.6 = 15 mobs.
        return (int) Math.round(
                WaveWaveComposer.getBudgetForWave(floor) * budgetMult
                        / 2.6);
    }

    /**
     * Demi-taille minimale d'une salle pour qu'elle puisse contenir ce nombre de
     * monstres.
     */
    public static int minHalfFor(int mobs) {
        int area = mobs * AREA_PER_MOB + AREA_MARGIN;
        int side = (int) Math.ceil(Math.sqrt(area));
        // Example: 10 mobs gives area 170, side ceil(13.04) = 14 and half-size ceil(6.5) = 7, so
        // the floor is 15 × 15.
        return (int) Math.ceil((side - 1) / 2.0);
    }

    /** Surface réservée par monstre. */
    private static final int AREA_PER_MOB = 14;
    /** Marge de sécurité de la surface. */
    private static final int AREA_MARGIN = 30;
    /** Demi-taille maximale d'une salle de combat normale. */
    private static final int NORMAL_MAX_HALF = 8;

    /**
     * Planifie un étage en estimant le nombre de monstres à partir de l'étage.
     */
    public static DungeonLayout plan(int floor, int slot, RandomSource random) {
        // Combat rooms share 1.5 times the wave budget; the exit room gets 0.6 times the budget
        // plus one mob.
        return plan(floor, slot, random,
                estimateMobs(floor, 1.5), estimateMobs(floor, 0.6) + 1);
    }

    /**
     * Planifie un étage selon le nombre de monstres de ses vagues.
     *
     * @param combatMobs monstres répartis dans les salles de combat
     * @param exitMobs   monstres de la salle de sortie
     */
    public static DungeonLayout plan(int floor, int slot, RandomSource random,
                                     int combatMobs, int exitMobs) {
        return plan(floor, slot, random, combatMobs, exitMobs,
                EnumSet.noneOf(SpecialRoom.class));
    }

    /** Un éventuel trésor devient la salle spéciale du donjon. */
    public static DungeonLayout plan(int floor, int slot, RandomSource random,
                                     int combatMobs, int exitMobs, boolean treasure) {
        return plan(floor, slot, random, combatMobs, exitMobs,
                treasure ? EnumSet.of(SpecialRoom.TREASURE) : EnumSet.noneOf(SpecialRoom.class));
    }

    /**
     * Planifie un étage. {@code combatMobs} sert à répartir la vague dans les salles
     * de combat pour leur donner la bonne taille ; {@code exitMobs} dimensionne la
     * salle de sortie.
     */
    public static DungeonLayout plan(int floor, int slot, RandomSource random,
                                     int combatMobs, int exitMobs, Set<SpecialRoom> specials) {
        DungeonLayout layout = new DungeonLayout(floor, slot, BASE_Y, DungeonTheme.forFloor(floor));
        // Slots are 512 blocks apart along x, while a floor covers 5 × 26 = 130 blocks, so floors
        // in different slots never overlap.
        int originX = slot * SLOT_SPACING;
        int originZ = 0;

        DungeonLayout.Room[][] grid = new DungeonLayout.Room[GRID][GRID];
        Map<DungeonLayout.Room, Set<DungeonLayout.Room>> links = new HashMap<>();

        // --- Départ au centre de la grille ---
        int start = GRID / 2;
        DungeonLayout.Room first = newRoom(grid, start, start, originX, originZ);
        layout.rooms.add(first);
        links.put(first, new LinkedHashSet<>());

        // --- Expansion : créer une nouvelle pièce à partir de pièces existantes ---
        int target = roomCountFor(floor);
        int attempts = 0;
        // attempts counts every pass, whether or not a room is placed, so the loop always ends.
        // After 1000 passes the floor may hold fewer rooms than target.
        while (layout.rooms.size() < target && attempts++ < 1000) {
            // Préférer les dernières pièces créées : chaîne allongée, puis embranchements.
            int idx = random.nextInt(3) == 0
                    ? random.nextInt(layout.rooms.size())
                    : Math.max(0, layout.rooms.size() - 1 - random.nextInt(Math.min(3, layout.rooms.size())));
            DungeonLayout.Room from = layout.rooms.get(idx);
            int[] d = DIRS[random.nextInt(4)];
            int nx = from.gx + d[0];
            int nz = from.gz + d[1];
            // A rejected move, off the 5×5 grid or onto a used cell, still uses up an attempt.
            if (nx < 0 || nz < 0 || nx >= GRID || nz >= GRID || grid[nx][nz] != null) continue;

            DungeonLayout.Room room = newRoom(grid, nx, nz, originX, originZ);
            layout.rooms.add(room);
            // Every room gets its link set when it is created, so later links.get calls find a set
            // for every room in layout.rooms.
            links.put(room, new LinkedHashSet<>());
            links.get(from).add(room);
            links.get(room).add(from);
        }

        // --- Quelques boucles supplémentaires entre voisins ---
        for (DungeonLayout.Room r : layout.rooms) {
            for (int[] d : DIRS) {
                int nx = r.gx + d[0], nz = r.gz + d[1];
                if (nx < 0 || nz < 0 || nx >= GRID || nz >= GRID) continue;
                DungeonLayout.Room n = grid[nx][nz];
                if (n == null || links.get(r).contains(n)) continue;
                if (random.nextInt(5) == 0) {
                    links.get(r).add(n);
                    links.get(n).add(r);
                }
            }
        }

        // --- Profondeur (BFS depuis le départ) et choix de la sortie ---
        computeDepths(first, links);
        first.spawn = true;
        layout.spawnRoom = first;

        DungeonLayout.Room exit = first;
        for (DungeonLayout.Room r : layout.rooms) {
            // A tie is settled by a coin flip against the current pick, which favours later rooms:
            // of three tied rooms, the last wins half the time and each of the other two a
            // quarter.
            if (r.depth > exit.depth || (r.depth == exit.depth && random.nextBoolean())) {
                exit = r;
            }
        }
        if (exit == first && layout.rooms.size() > 1) {
            exit = layout.rooms.get(layout.rooms.size() - 1);
        }
        exit.exit = true;
        // On boss floors the exit room is the boss room and gets the boss size below.
        exit.boss = isBossFloor(floor);
        layout.exitRoom = exit;

        // --- Salles spéciales : aux impasses de préférence, une seule de chaque type ---
        for (SpecialRoom sp : specials) {
            long free = layout.rooms.stream().filter(r ->
                    !r.spawn && !r.exit && !r.isSpecial()).count();
            // Garder au moins deux salles de combat.
            if (free <= 2) break;
            // free is at least 3 here, so after this pick at least two combat rooms remain, and
            // the fallback list below is never empty.
            List<DungeonLayout.Room> candidates = new ArrayList<>();
            for (DungeonLayout.Room r : layout.rooms) {
                // A room with a single link is a dead end, so no route between other rooms passes
                // through it.
                if (!r.spawn && !r.exit && !r.isSpecial() && links.get(r).size() == 1) {
                    candidates.add(r);
                }
            }
            if (candidates.isEmpty()) {
                for (DungeonLayout.Room r : layout.rooms) {
                    if (!r.spawn && !r.exit && !r.isSpecial()) candidates.add(r);
                }
            }
            DungeonLayout.Room chosen = candidates.get(random.nextInt(candidates.size()));
            chosen.special = sp;
            chosen.treasure = sp == SpecialRoom.TREASURE;
        }

        // --- Tailles : bornées par le nombre de monstres attendus ---
        int combatRoomCount = Math.max(1, (int) layout.rooms.stream()
                .filter(r -> !r.spawn && !r.exit && !r.isSpecial()).count());
        // Example: 15 mobs over 4 combat rooms gives 4 per room; minHalfFor(4) is 5, so each of
        // those rooms is at least 11 blocks across.
        int perRoom = (int) Math.ceil((double) combatMobs / combatRoomCount);
        // The minimum is capped at the maximum, so the clamp below never exceeds NORMAL_MAX_HALF
        // or BOSS_HALF, however many mobs there are.
        int normalMin = Math.min(NORMAL_MAX_HALF, minHalfFor(perRoom));
        int exitMin = Math.min(BOSS_HALF, minHalfFor(exitMobs));
        for (DungeonLayout.Room r : layout.rooms) {
            if (r.boss) {
                r.hx = BOSS_HALF;
                r.hz = BOSS_HALF;
                r.height = BOSS_HEIGHT;
            } else if (r.spawn) {
                r.hx = 5; r.hz = 5; r.height = 6;
            } else if (r.isSpecial()) {
                r.hx = r.special.half;
                r.hz = r.special.half;
                r.height = r.special == SpecialRoom.CHALLENGE ? 7 : 6;
            } else {
                // La salle de sortie suit le nombre de monstres de sa vague et peut
                // grandir jusqu'à la taille de la salle de boss.
                int min = r.exit ? exitMin : normalMin;
                int max = r.exit ? BOSS_HALF : NORMAL_MAX_HALF;
                // A random half-size of 4 to 8, raised to min and cut at max.
                r.hx = Math.min(max, Math.max(min, 4 + random.nextInt(5)));
                r.hz = Math.min(max, Math.max(min, 4 + random.nextInt(5)));
                r.height = 5 + random.nextInt(3);
                // Only an exit room can reach a half-size of 9 or more, because other combat rooms
                // stop at 8.
                if (r.hx >= 9 || r.hz >= 9) r.height = 7;
            }
            // Les salles de combat assez grandes reçoivent parfois des colonnes
            r.pillars = !r.spawn && !r.exit && !r.isSpecial()
                    && r.hx >= 6 && r.hz >= 6 && random.nextBoolean();
        }

        // --- Couloirs entre pièces connectées ---
        Set<String> done = new HashSet<>();
        for (DungeonLayout.Room r : layout.rooms) {
            for (DungeonLayout.Room n : links.get(r)) {
                // Each link is stored in both rooms' sets. The ordered identity-hash key gives
                // both directions the same string, so each pair gets one corridor.
                String key = Math.min(System.identityHashCode(r), System.identityHashCode(n))
                        + ":" + Math.max(System.identityHashCode(r), System.identityHashCode(n));
                if (!done.add(key)) continue;
                layout.corridors.add(makeCorridor(r, n));
            }
        }

        // --- Numérotation et portes : une par ouverture, rattachée à sa salle ---
        for (int i = 0; i < layout.rooms.size(); i++) layout.rooms.get(i).index = i;
        for (DungeonLayout.Corridor c : layout.corridors) {
            // a is the lower-coordinate room, so true puts its door on its max side.
            addDoor(c.a, c, true);
            addDoor(c.b, c, false);
        }

        // --- Portail au centre de la salle de sortie ---
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = 1; dy <= 3; dy++) {
                // The portal is 3 wide along x and 3 high from BASE_Y + 1, in the plane z = cz.
                // This is the hollow inside the 5×5 frame laid by buildPortalFrame.
                layout.portalBlocks.add(new BlockPos(exit.cx + dx, BASE_Y + dy, exit.cz));
            }
        }
        return layout;
    }

    /**
     * Attache à une salle la porte qui ferme l'ouverture donnée.
     * Les blocs sont dans le mur, là où le couloir s'ouvre dans la salle.
     */
    private static void addDoor(DungeonLayout.Room r, DungeonLayout.Corridor c, boolean isA) {
        // The door is 3 wide by 4 high, the same cross-section as the corridor interior.
        List<BlockPos> blocks = new ArrayList<>();
        for (int y = BASE_Y + 1; y <= BASE_Y + CORRIDOR_HEIGHT; y++) {
            for (int o = -CORRIDOR_HALF; o <= CORRIDOR_HALF; o++) {
                if (c.alongX) {
                    // The door plane sits one block outside the room's extent, on the side that
                    // faces the other room.
                    int x = isA ? r.maxX() + 1 : r.minX() - 1;
                    blocks.add(new BlockPos(x, y, r.cz + o));
                } else {
                    int z = isA ? r.maxZ() + 1 : r.minZ() - 1;
                    blocks.add(new BlockPos(r.cx + o, y, z));
                }
            }
        }
        // Direction tournée vers l'intérieur de la salle.
        Direction inward;
        // WEST is −X and NORTH is −Z. a's door is on its +X or +Z side, so a's interior lies
        // toward −X or −Z.
        if (c.alongX) inward = isA ? Direction.WEST : Direction.EAST;
        else inward = isA ? Direction.NORTH : Direction.SOUTH;
        r.doors.add(new DungeonLayout.Door(blocks, inward));
    }

    /**
     * Ferme une salle en posant les blocs de grille, ou l'ouvre en les retirant.
     */
    public static void setDoorsLocked(ServerLevel level, DungeonLayout.Room r, boolean locked) {
        for (DungeonLayout.Door d : r.doors) {
            BlockState state = locked
                    ? ModBlocks.ROOM_GATE.get().defaultBlockState().setValue(RoomGateBlock.FACING, d.inward())
                    : Blocks.AIR.defaultBlockState();
            for (BlockPos p : d.blocks()) {
                // Only flag 2 is used here. FLAGS also sets 16, so unlike during build, neighbour
                // shapes are updated when gates appear or vanish.
                level.setBlock(p, state, Block.UPDATE_CLIENTS);
            }
        }
    }

    private static DungeonLayout.Room newRoom(DungeonLayout.Room[][] grid, int gx, int gz, int originX, int originZ) {
        DungeonLayout.Room r = new DungeonLayout.Room(gx, gz,
                originX + gx * CELL + CELL / 2,
                originZ + gz * CELL + CELL / 2);
        grid[gx][gz] = r;
        return r;
    }

    private static void computeDepths(DungeonLayout.Room start, Map<DungeonLayout.Room, Set<DungeonLayout.Room>> links) {
        // MAX_VALUE marks a room as unvisited. The first visit in breadth-first order gives the
        // smallest number of links from start.
        for (DungeonLayout.Room r : links.keySet()) r.depth = Integer.MAX_VALUE;
        start.depth = 0;
        Deque<DungeonLayout.Room> queue = new ArrayDeque<>();
        queue.add(start);
        while (!queue.isEmpty()) {
            DungeonLayout.Room r = queue.poll();
            for (DungeonLayout.Room n : links.get(r)) {
                if (n.depth == Integer.MAX_VALUE) {
                    n.depth = r.depth + 1;
                    queue.add(n);
                }
            }
        }
    }

    /** Couloir droit entre deux pièces voisines sur la grille. */
    private static DungeonLayout.Corridor makeCorridor(DungeonLayout.Room r, DungeonLayout.Room n) {
        // Neighbours share a row when gz is equal. a is always the room with the lower coordinate
        // on the corridor's axis, and addDoor relies on this to use a's max side and b's min side.
        boolean alongX = r.gz == n.gz;
        DungeonLayout.Room a = alongX ? (r.gx < n.gx ? r : n) : (r.gz < n.gz ? r : n);
        DungeonLayout.Room b = a == r ? n : r;

        int y0 = BASE_Y;
        // The outer box spans BASE_Y to BASE_Y + 5 and is one block wider on each side than the
        // inner box: 5 wide outside, 3 wide and 4 high inside.
        int y1 = BASE_Y + CORRIDOR_HEIGHT + 1;
        if (alongX) {
            int x0 = a.cx + a.hx + 1;
            int x1 = b.cx - b.hx - 1;
            int cz = a.cz;
            return new DungeonLayout.Corridor(a, b,
                    new BoundingBox(x0, y0, cz - CORRIDOR_HALF - 1, x1, y1, cz + CORRIDOR_HALF + 1),
                    new BoundingBox(x0, y0 + 1, cz - CORRIDOR_HALF, x1, y1 - 1, cz + CORRIDOR_HALF),
                    true);
        }
        int z0 = a.cz + a.hz + 1;
        int z1 = b.cz - b.hz - 1;
        int cx = a.cx;
        return new DungeonLayout.Corridor(a, b,
                new BoundingBox(cx - CORRIDOR_HALF - 1, y0, z0, cx + CORRIDOR_HALF + 1, y1, z1),
                new BoundingBox(cx - CORRIDOR_HALF, y0 + 1, z0, cx + CORRIDOR_HALF, y1 - 1, z1),
                false);
    }

    // ───────────────────────── Construction du monde ─────────────────────────

    /** Construit tout l'étage dans le monde. */
    public static void build(ServerLevel level, DungeonLayout layout, RandomSource random) {
        DungeonTheme theme = layout.theme;
        // Planned states keyed by position: a later put replaces an earlier one, so the step order
        // below (shells, carving, decoration, portal frame) decides what survives.
        Map<BlockPos, BlockState> plan = new HashMap<>();
        BlockState air = Blocks.AIR.defaultBlockState();

        // 1. Murs extérieurs de tout l'étage.
        int y0 = layout.baseY;
        for (DungeonLayout.Room r : layout.rooms) {
            shell(plan, r.outer(y0), theme, random);
        }
        for (DungeonLayout.Corridor c : layout.corridors) {
            shell(plan, c.outer, theme, random);
        }
        // 2. Creusement des intérieurs (les murs extérieurs restent debout).
        for (DungeonLayout.Room r : layout.rooms) {
            // Carving runs only after every shell is planned; a shell laid after a corridor was
            // carved would put its walls back across the corridor ends.
            fill(plan, new BoundingBox(r.minX(), y0 + 1, r.minZ(), r.maxX(), y0 + r.height, r.maxZ()), air);
        }
        for (DungeonLayout.Corridor c : layout.corridors) {
            // The inner box shares its end faces with the outer box, so this air replaces the end
            // walls that shell() just placed there and opens both ends of the corridor.
            fill(plan, c.inner, air);
        }
        // 3. Décoration des pièces.
        for (DungeonLayout.Room r : layout.rooms) {
            decorateRoom(plan, layout, r, random);
        }
        for (DungeonLayout.Corridor c : layout.corridors) {
            decorateCorridor(plan, layout, c, random);
        }
        // 4. Cadre d'obsidienne pleureuse du portail.
        buildPortalFrame(plan, layout);

        // Forcer les chunks de l'étage, puis écrire tous les blocs.
        forceChunks(level, layout, true);
        // The map holds one state per position, so each block is written to the world once, in no
        // particular order, and only the final result of steps 1 to 4 is seen.
        for (Map.Entry<BlockPos, BlockState> e : plan.entrySet()) {
            level.setBlock(e.getKey(), e.getValue(), FLAGS);
        }
    }

    private static void shell(Map<BlockPos, BlockState> plan, BoundingBox box, DungeonTheme theme, RandomSource random) {
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                for (int y = box.minY(); y <= box.maxY(); y++) {
                    boolean edge = x == box.minX() || x == box.maxX()
                            || z == box.minZ() || z == box.maxZ()
                            || y == box.minY() || y == box.maxY();
                    if (!edge) continue;
                    // The bottom face gets floor blocks, and every other face, including the top,
                    // gets wall blocks. Positions inside the box are never touched.
                    BlockState state = (y == box.minY()) ? theme.floor(random) : theme.wall(random);
                    plan.put(new BlockPos(x, y, z), state);
                }
            }
        }
    }

    private static void fill(Map<BlockPos, BlockState> plan, BoundingBox box, BlockState state) {
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                for (int y = box.minY(); y <= box.maxY(); y++) {
                    plan.put(new BlockPos(x, y, z), state);
                }
            }
        }
    }

    private static void decorateRoom(Map<BlockPos, BlockState> plan, DungeonLayout layout,
                                     DungeonLayout.Room r, RandomSource random) {
        DungeonTheme theme = layout.theme;
        int y0 = layout.baseY;
        // Interior air reaches y0 + height, so the ceiling is the first layer above it, and the
        // lights go into that layer.
        int ceiling = y0 + r.height + 1;

        // Encadrement d'accent au sol
        for (int x = r.minX(); x <= r.maxX(); x++) {
            for (int z = r.minZ(); z <= r.maxZ(); z++) {
                boolean border = x == r.minX() || x == r.maxX() || z == r.minZ() || z == r.maxZ();
                if (border) plan.put(new BlockPos(x, y0, z), theme.accent());
            }
        }
        // Lumières au plafond, en grille régulière
        for (int x = r.minX() + 1; x <= r.maxX() - 1; x++) {
            for (int z = r.minZ() + 1; z <= r.maxZ() - 1; z++) {
                // Lights sit on a 4-block grid aligned on the centre: with a half-size of 5,
                // offsets −4, 0 and 4 on each axis give 9 lights.
                if (Math.floorMod(x - r.cx, 4) == 0 && Math.floorMod(z - r.cz, 4) == 0) {
                    plan.put(new BlockPos(x, ceiling, z), theme.light());
                }
            }
        }
        // Colonnes symétriques
        if (r.pillars) {
            int px = r.hx - 2, pz = r.hz - 2;
            for (int sx = -1; sx <= 1; sx += 2) {
                for (int sz = -1; sz <= 1; sz += 2) {
                    for (int y = y0 + 1; y < ceiling; y++) {
                        plan.put(new BlockPos(r.cx + sx * px, y, r.cz + sz * pz), theme.pillar());
                    }
                }
            }
        }
        // Toiles dans les angles supérieurs
        int[][] corners = {{r.minX(), r.minZ()}, {r.minX(), r.maxZ()}, {r.maxX(), r.minZ()}, {r.maxX(), r.maxZ()}};
        for (int[] c : corners) {
            if (random.nextInt(3) == 0) {
                plan.put(new BlockPos(c[0], ceiling - 1, c[1]), Blocks.COBWEB.defaultBlockState());
            }
        }
        // Lanternes aux murs
        int lanterns = 1 + random.nextInt(3);
        for (int i = 0; i < lanterns; i++) {
            int side = random.nextInt(4);
            int x, z;
            if (side < 2) {
                x = side == 0 ? r.minX() : r.maxX();
                // The position runs from cz − hz + 1 to cz + hz − 1; Math.max keeps the bound
                // passed to nextInt positive.
                z = r.cz - r.hz + 1 + random.nextInt(Math.max(1, r.hz * 2 - 1));
            } else {
                z = side == 2 ? r.minZ() : r.maxZ();
                x = r.cx - r.hx + 1 + random.nextInt(Math.max(1, r.hx * 2 - 1));
            }
            // Draws within 2 blocks of the centre on either axis are skipped, which keeps lanterns
            // out of the 3-wide doorways centred on cx or cz. A skipped draw places nothing.
            if (Math.abs(x - r.cx) > 2 && Math.abs(z - r.cz) > 2) {
                plan.put(new BlockPos(x, y0 + 1, z), lantern(theme));
            }
        }
        // Départ : petit socle lumineux
        if (r.spawn) {
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++)
                    plan.put(new BlockPos(r.cx + dx, y0, r.cz + dz), theme.accent());
            // The centre block is set after the 3×3 accent pad, so the light replaces the accent
            // there.
            plan.put(new BlockPos(r.cx, y0, r.cz), theme.light());
        }
        // Trésor : coffre runique au centre d'un dais doré.
        if (r.treasure) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    boolean edge = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                    plan.put(new BlockPos(r.cx + dx, y0, r.cz + dz),
                            (edge ? Blocks.GILDED_BLACKSTONE : Blocks.GOLD_BLOCK).defaultBlockState());
                }
            }
            // The chest faces opposite to the first door's inward direction, that is, toward that
            // door. It faces NORTH when the room has no door.
            Direction facing = r.doors.isEmpty() ? Direction.NORTH : r.doors.get(0).inward().getOpposite();
            plan.put(new BlockPos(r.cx, y0 + 1, r.cz),
                    ModBlocks.RUNE_CHEST.get().defaultBlockState().setValue(RuneChestBlock.FACING, facing));
            for (int sx = -1; sx <= 1; sx += 2) {
                for (int sz = -1; sz <= 1; sz += 2) {
                    plan.put(new BlockPos(r.cx + sx * 3, y0 + 1, r.cz + sz * 3), theme.pillar());
                    plan.put(new BlockPos(r.cx + sx * 3, y0 + 2, r.cz + sz * 3), Blocks.SOUL_LANTERN.defaultBlockState());
                }
            }
        }
        // Fontaine.
        if (r.special == SpecialRoom.FOUNTAIN) decorateFountain(plan, layout, r);
        // Autel maudit.
        if (r.special == SpecialRoom.ALTAR) decorateAltar(plan, layout, r);
        // Arène de défi.
        if (r.special == SpecialRoom.CHALLENGE) decorateChallenge(plan, layout, r);
        // Cache scellée.
        if (r.special == SpecialRoom.VAULT) decorateVault(plan, layout, r);
        // Boss : anneau d'accent au sol, lumières dans les murs et braseros aux coins.
        if (r.boss) {
            for (int x = r.minX(); x <= r.maxX(); x++) {
                for (int z = r.minZ(); z <= r.maxZ(); z++) {
                    // Anneau de rayon 6 à 7 autour du centre.
                    int dx = x - r.cx, dz = z - r.cz;
                    int d2 = dx * dx + dz * dz;
                    // Squared distances from 36 to 49 select the blocks 6 to 7 blocks from the
                    // centre.
                    if (d2 >= 36 && d2 <= 49) {
                        plan.put(new BlockPos(x, y0, z), theme.accent());
                    }
                }
            }
            // With the boss half-size of 11, i takes −9, −5, −1, 3 and 7. −1 is skipped because a
            // wall light at y0 + 4 there would fall inside the doorway, which spans ±1 and rises
            // to y0 + 4.
            for (int i = -r.hx + 2; i <= r.hx - 2; i += 4) {
                if (Math.abs(i) <= 2) continue; // ne pas boucher les entrées
                plan.put(new BlockPos(r.cx + i, y0 + 4, r.minZ() - 1), theme.light());
                plan.put(new BlockPos(r.cx + i, y0 + 4, r.maxZ() + 1), theme.light());
                plan.put(new BlockPos(r.minX() - 1, y0 + 4, r.cz + i), theme.light());
                plan.put(new BlockPos(r.maxX() + 1, y0 + 4, r.cz + i), theme.light());
            }
            // The fixed offsets of 8 depend on the boss half-size of 11 to keep the braziers
            // inside the room.
            int[][] braziers = {{-8, -8}, {-8, 8}, {8, -8}, {8, 8}};
            for (int[] b : braziers) {
                plan.put(new BlockPos(r.cx + b[0], y0 + 1, r.cz + b[1]), theme.pillar());
                plan.put(new BlockPos(r.cx + b[0], y0 + 2, r.cz + b[1]), Blocks.CAMPFIRE.defaultBlockState());
            }
        }
    }

    /** Fontaine : bassin de prismarine, chaudron rempli, colonnes de quartz. */
    private static void decorateFountain(Map<BlockPos, BlockState> plan,
                                         DungeonLayout layout, DungeonLayout.Room r) {
        int y0 = layout.baseY;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                boolean rim = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                plan.put(new BlockPos(r.cx + dx, y0, r.cz + dz),
                        (rim ? Blocks.PRISMARINE_BRICKS : Blocks.DARK_PRISMARINE).defaultBlockState());
            }
        }
        plan.put(new BlockPos(r.cx, y0, r.cz), Blocks.SEA_LANTERN.defaultBlockState());
        // Au centre : chaudron plein d'eau (niveau 3).
        plan.put(new BlockPos(r.cx, y0 + 1, r.cz),
                Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3));
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sz = -1; sz <= 1; sz += 2) {
                plan.put(new BlockPos(r.cx + sx * 3, y0 + 1, r.cz + sz * 3), Blocks.QUARTZ_PILLAR.defaultBlockState());
                plan.put(new BlockPos(r.cx + sx * 3, y0 + 2, r.cz + sz * 3), Blocks.SEA_LANTERN.defaultBlockState());
            }
        }
    }

    /** Autel : pierre rouge, autel unique au centre, feux d'âmes. */
    private static void decorateAltar(Map<BlockPos, BlockState> plan,
                                      DungeonLayout layout, DungeonLayout.Room r) {
        int y0 = layout.baseY;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                boolean rim = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                plan.put(new BlockPos(r.cx + dx, y0, r.cz + dz),
                        (rim ? Blocks.CRYING_OBSIDIAN : Blocks.RED_NETHER_BRICKS).defaultBlockState());
            }
        }
        plan.put(new BlockPos(r.cx, y0 + 1, r.cz), ModBlocks.CURSED_ALTAR.get().defaultBlockState());
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sz = -1; sz <= 1; sz += 2) {
                plan.put(new BlockPos(r.cx + sx * 3, y0 + 1, r.cz + sz * 3), Blocks.BLACKSTONE_WALL.defaultBlockState());
                plan.put(new BlockPos(r.cx + sx * 3, y0 + 2, r.cz + sz * 3), Blocks.SOUL_CAMPFIRE.defaultBlockState());
            }
        }
    }

    /** Arène de défi : damier de pierre noire et de briques rouges, lanternes aux coins. */
    private static void decorateChallenge(Map<BlockPos, BlockState> plan,
                                          DungeonLayout layout, DungeonLayout.Room r) {
        int y0 = layout.baseY;
        for (int x = r.minX() + 1; x <= r.maxX() - 1; x++) {
            for (int z = r.minZ() + 1; z <= r.maxZ() - 1; z++) {
                // The parity of the offset sum gives a checkerboard with a dark square at the
                // centre.
                boolean dark = Math.floorMod(x - r.cx + z - r.cz, 2) == 0;
                plan.put(new BlockPos(x, y0, z),
                        (dark ? Blocks.POLISHED_BLACKSTONE : Blocks.RED_NETHER_BRICKS).defaultBlockState());
            }
        }
        // Each brazier stands one block in from a corner of the room.
        int[][] braziers = {{-r.hx + 1, -r.hz + 1}, {-r.hx + 1, r.hz - 1},
                {r.hx - 1, -r.hz + 1}, {r.hx - 1, r.hz - 1}};
        for (int[] b : braziers) {
            plan.put(new BlockPos(r.cx + b[0], y0 + 1, r.cz + b[1]), Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState());
            plan.put(new BlockPos(r.cx + b[0], y0 + 2, r.cz + b[1]), Blocks.LANTERN.defaultBlockState());
        }
    }

    /** Cache : sol doré, coffre runique, portes scellées. */
    private static void decorateVault(Map<BlockPos, BlockState> plan,
                                      DungeonLayout layout, DungeonLayout.Room r) {
        int y0 = layout.baseY;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                plan.put(new BlockPos(r.cx + dx, y0, r.cz + dz), Blocks.GOLD_BLOCK.defaultBlockState());
            }
        }
        Direction facing = r.doors.isEmpty() ? Direction.NORTH : r.doors.get(0).inward().getOpposite();
        plan.put(new BlockPos(r.cx, y0 + 1, r.cz), ModBlocks.RUNE_CHEST.get().defaultBlockState().setValue(RuneChestBlock.FACING, facing));
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sz = -1; sz <= 1; sz += 2) {
                plan.put(new BlockPos(r.cx + sx * 3, y0 + 1, r.cz + sz * 3), Blocks.GOLD_BLOCK.defaultBlockState());
                plan.put(new BlockPos(r.cx + sx * 3, y0 + 2, r.cz + sz * 3), Blocks.LANTERN.defaultBlockState());
            }
        }
        // This runs after carving, so the sealed blocks replace whatever the earlier steps planned
        // at the door positions.
        for (DungeonLayout.Door d : r.doors) {
            for (BlockPos p : d.blocks()) {
                plan.put(p, ModBlocks.SEALED_DOOR.get().defaultBlockState());
            }
        }
    }

    private static BlockState lantern(DungeonTheme theme) {
        Block lantern = (theme == DungeonTheme.ABYSSES || theme == DungeonTheme.NEANT)
                ? Blocks.SOUL_LANTERN : Blocks.LANTERN;
        // The lantern is standing, since it is placed on the floor at y0 + 1.
        return lantern.defaultBlockState().setValue(LanternBlock.HANGING, false);
    }

    /**
     * Probabilité de poser des pièges dans un couloir de l'étage.
     * Nulle jusqu'à l'étage 1, elle croît ensuite et plafonne à 0,55.
     */
    public static double trapChance(int floor) {
        if (floor <= 1) return 0.0;
        // Floor 2 gives 0.28; the 0.55 cap is reached at floor 20.
        return Math.min(0.55, 0.25 + floor * 0.015);
    }

    private static void decorateCorridor(Map<BlockPos, BlockState> plan, DungeonLayout layout,
                                         DungeonLayout.Corridor c, RandomSource random) {
        // Pièges au sol, en rangées sur toute la largeur du couloir.
        int length = c.alongX ? c.inner.getXSpan() : c.inner.getZSpan();
        // A length of at least 5 keeps the bound of nextInt(length − 4) positive.
        if (length >= 5 && random.nextDouble() < trapChance(layout.floor)) {
            int rows = length >= 8 ? 2 : 1;
            for (int r = 0; r < rows; r++) {
                // The offset runs from 2 to length − 3 from the start, so two blocks at each end
                // stay free. Two rows can share the same offset.
                int along = 2 + random.nextInt(length - 4); // jamais aux raccords avec les salles
                for (int w = -1; w <= 1; w++) {
                    BlockPos p = c.alongX
                            ? new BlockPos(c.inner.minX() + along, layout.baseY, (c.inner.minZ() + c.inner.maxZ()) / 2 + w)
                            : new BlockPos((c.inner.minX() + c.inner.maxX()) / 2 + w, layout.baseY, c.inner.minZ() + along);
                    plan.put(p, ModBlocks.SPIKE_TRAP.get().defaultBlockState());
                    layout.traps.add(p);
                }
            }
        }
        // This is the top of the outer box, BASE_Y + 5. Lights are set into the corridor roof
        // every 4 blocks, starting 2 blocks in.
        int ceiling = c.outer.maxY();
        if (c.alongX) {
            int z = (c.inner.minZ() + c.inner.maxZ()) / 2;
            for (int x = c.inner.minX() + 2; x <= c.inner.maxX() - 2; x += 4) {
                plan.put(new BlockPos(x, ceiling, z), layout.theme.light());
            }
        } else {
            int x = (c.inner.minX() + c.inner.maxX()) / 2;
            for (int z = c.inner.minZ() + 2; z <= c.inner.maxZ() - 2; z += 4) {
                plan.put(new BlockPos(x, ceiling, z), layout.theme.light());
            }
        }
    }

    private static void buildPortalFrame(Map<BlockPos, BlockState> plan, DungeonLayout layout) {
        // Cadre 5×5 d'obsidienne pleureuse, intérieur creusé d'air.
        DungeonLayout.Room exit = layout.exitRoom;
        int y0 = layout.baseY;
        BlockState frame = Blocks.CRYING_OBSIDIAN.defaultBlockState();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = 0; dy <= 4; dy++) {
                boolean edge = dx == -2 || dx == 2 || dy == 0 || dy == 4;
                BlockPos p = new BlockPos(exit.cx + dx, y0 + dy, exit.cz);
                // The bottom row, dy = 0, replaces floor blocks. The frame is planned last, so it
                // overrides any decoration at these positions.
                plan.put(p, edge ? frame : Blocks.AIR.defaultBlockState());
            }
        }
    }

    /** Ouvre le portail au centre du cadre. */
    public static void openPortal(ServerLevel level, DungeonLayout layout) {
        BlockState portal = ModBlocks.DUNGEON_PORTAL.get().defaultBlockState();
        for (BlockPos p : layout.portalBlocks) {
            level.setBlock(p, portal, FLAGS);
        }
    }

    // ───────────────────────── Chargement et nettoyage ─────────────────────────

    /**
     * Retire toutes les entités (hors joueurs) et remet les blocs de l'étage à l'air,
     * puis relâche les chunks forcés par {@link #build}.
     */
    public static void clear(ServerLevel level, DungeonLayout layout) {
        // Entities are removed first, over the floor bounds grown by 4 blocks; players are kept.
        for (Entity e : level.getEntities((Entity) null, layout.boundsAabb().inflate(4.0),
                e -> !(e instanceof Player))) {
            e.discard();
        }
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (BoundingBox box : layout.allOuterBoxes()) {
            for (int x = box.minX(); x <= box.maxX(); x++) {
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    for (int y = box.minY(); y <= box.maxY(); y++) {
                        pos.set(x, y, z);
                        // Positions that are already air are skipped, so only changed blocks are
                        // written.
                        if (!level.getBlockState(pos).isAir()) {
                            level.setBlock(pos, air, FLAGS);
                        }
                    }
                }
            }
        }
        // This uses the same layout bounds as build, so exactly the chunks forced there are
        // released.
        forceChunks(level, layout, false);
    }

    /**
     * Retire les entités (hors joueurs) et remet à l'air tous les blocs de la zone
     * d'un slot, en sautant les sections de chunk déjà vides.
     */
    public static void clearSlot(ServerLevel level, int slot) {
        // The area covers the whole 130-block grid plus a 2-block margin. y up to BASE_Y + 16
        // includes a boss room, whose ceiling is at BASE_Y + 15.
        int minX = slot * SLOT_SPACING - 2;
        int maxX = slot * SLOT_SPACING + CELL * GRID + 2;
        int minZ = -2;
        int maxZ = CELL * GRID + 2;
        int minY = BASE_Y;
        int maxY = BASE_Y + 16;
        // Entities are searched 8 blocks above and below the cleared block range.
        for (Entity e : level.getEntities((Entity) null,
                new AABB(minX, minY - 8, minZ, maxX + 1, maxY + 8, maxZ + 1),
                e -> !(e instanceof Player))) {
            e.discard();
        }
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // >> 4 rounds toward negative infinity, so x = −2 in slot 0 falls in chunk −1.
        for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
                LevelChunk chunk = level.getChunk(cx, cz);
                for (int sy = minY >> 4; sy <= maxY >> 4; sy++) {
                    int idx = level.getSectionIndexFromSectionY(sy);
                    // A section index outside the chunk's section array means that height lies
                    // outside the level.
                    if (idx < 0 || idx >= chunk.getSections().length) continue;
                    // Sections that hold only air are skipped without reading their blocks.
                    if (chunk.getSection(idx).hasOnlyAir()) continue;
                    for (int x = 0; x < 16; x++) {
                        for (int z = 0; z < 16; z++) {
                            for (int y = 0; y < 16; y++) {
                                int wy = (sy << 4) + y;
                                // A 16-block section can reach past minY or maxY; blocks at those
                                // heights are left as they are.
                                if (wy < minY || wy > maxY) continue;
                                pos.set((cx << 4) + x, wy, (cz << 4) + z);
                                if (!level.getBlockState(pos).isAir()) {
                                    level.setBlock(pos, air, FLAGS);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * add = true forces every chunk that overlaps the layout bounds; false releases them.
     */
    private static void forceChunks(ServerLevel level, DungeonLayout layout, boolean add) {
        BoundingBox b = layout.bounds();
        for (int cx = b.minX() >> 4; cx <= b.maxX() >> 4; cx++) {
            for (int cz = b.minZ() >> 4; cz <= b.maxZ() >> 4; cz++) {
                level.setChunkForced(cx, cz, add);
            }
        }
    }
}
