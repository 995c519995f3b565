/*
 * Plays a run from the console the way a player would and checks the mod's answers: locking doors,
 * the portal, traps, kills and bounties, bow shots, building rules, special room blocks and the
 * vault key. Each test starts a client, usually through start, and moves with go, goTo, clear and
 * around. These plan over the DungeonLayout's rooms, doors and corridors with the breadth-first
 * search in ways. Output from moving piles up in seen for failure messages, and onHit records in
 * hits every damage source aimed at the host player. Every test assigns c, which stop needs to
 * close the client.
 */
package com.example.roguelite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.roguelite.dungeon.DungeonDimension;
import com.example.roguelite.dungeon.DungeonLayout;
import com.example.roguelite.dungeon.SpecialRoom;
import com.example.roguelite.dungeon.SpecialRooms;
import com.example.roguelite.entity.WaveMobFactory;
import com.example.roguelite.init.ModItems;
import com.example.roguelite.meta.MetaSavedData;
import com.example.roguelite.meta.PlayerMeta;
import com.example.roguelite.run.RunStatsTracker;
import com.example.roguelite.wave.WaveManager;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The player's hands from the console (walk, attack, use, build, drop), each through the host's own path. */
class PlayTest {
    @TempDir
    Path dir;
    TestClient c;
    /**
     * Output lines from walking and fighting, collected so that assertions and last can look
     * through them.
     */
    final List<String> seen = new ArrayList<>();
    /** What hit the player, seen before shields, dodges or downing take it. */
    final List<DamageSource> hits = new ArrayList<>();

    @BeforeEach
    void listen() {
        // Registering this instance lets onHit receive damage events for the whole test.
        NeoForge.EVENT_BUS.register(this);
    }

    @AfterEach
    void stop() {
        NeoForge.EVENT_BUS.unregister(this);
        c.client.stop();
    }

    /**
     * Highest priority plus receiving cancelled events means a hit is recorded before later
     * handlers act, and even when they cancel it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onHit(LivingIncomingDamageEvent event) {
        // Events may arrive before c is assigned, and only the host player's hits are kept.
        if (c != null && event.getEntity() == c.client.player) {
            hits.add(event.getSource());
        }
    }

    /** Enough health, armor and regeneration to win the fights of a test. */
    private static final String[] TOUGH = {"/roguelite_augment mythic_hp_16", "/roguelite_augment mythic_armor_200",
        "/roguelite_augment mythic_armor_200", "/roguelite_augment mythic_regen_80"};

    /** A run on floor 1 with the class card clicked, op, tough. */
    private WaveManager start(String classCard) {
        c = new TestClient(dir.resolve("world"));
        c.type("/roguelite_start", "wait 60", classCard, "wait 100", "op");
        c.type(TOUGH);
        // The dungeon level's WaveManager is where the tests read layouts, floors and mobs from.
        return WaveManager.get(dungeon());
    }

    /** The floor built again (op) until the special rooms are all in it and every room can be reached, a vault from a plain room. */
    private DungeonLayout floorWith(WaveManager wm, int floor, SpecialRoom... kinds) {
        // At most 20 rebuilds; each one queues one debug room per requested kind, then rebuilds
        // the given floor.
        for (int i = 0; i < 20; i++) {
            for (SpecialRoom kind : kinds) {
                c.type("/roguelite_debug_room " + kind.key());
            }
            c.type("/roguelite_debug_floor " + floor, "wait 100");
            DungeonLayout layout = wm.getLayout();
            // A floor is accepted when every kind is present, the search from spawn reaches every
            // room, and each vault has a plain neighbour to be opened from. Because ways never
            // passes through a vault or challenge room, reaching every room also means none is
            // only behind another.
            if (List.of(kinds).stream().allMatch(k -> layout.rooms.stream().anyMatch(r -> r.special == k))
                    && ways(layout, layout.spawnRoom).size() == layout.rooms.size()
                    && layout.rooms.stream().noneMatch(v -> v.special == SpecialRoom.VAULT && plainBeside(layout, v).isEmpty())) {
                return layout;
            }
        }
        // After 20 failed builds the test fails instead of looping for ever.
        throw new AssertionError("no floor with " + List.of(kinds));
    }

    private ServerLevel dungeon() {
        return DungeonDimension.get(c.client.server);
    }

    private ServerPlayer player() {
        return c.client.player;
    }

    /** Walks to the point, attacking what comes in reach, until there, down or out of the dungeon. */
    private void go(double x, double z) {
        // At most 100 steps, each a walk, an attack on whatever is in reach and a wait; it stops
        // within 0.5 blocks horizontally, or once playing turns false.
        for (int i = 0; i < 100 && Math.hypot(x - player().getX(), z - player().getZ()) > 0.5 && playing(); i++) {
            seen.addAll(c.type("walk " + x + " " + z, "attack", "wait 10"));
        }
    }

    /** Room by room through their doors into the room, clearing the way, and back blocks short of its centre. */
    private void goTo(DungeonLayout layout, DungeonLayout.Room to, double back) {
        // The start room is the one whose centre is nearest the player, measured at the player's
        // height.
        DungeonLayout.Room here = layout.rooms.stream().min((a, b) -> Double.compare(
                player().distanceToSqr(a.cx + 0.5, player().getY(), a.cz + 0.5), player().distanceToSqr(b.cx + 0.5, player().getY(), b.cz + 0.5))).orElseThrow();
        Map<DungeonLayout.Room, DungeonLayout.Room> from = ways(layout, here);
        assertTrue(from.containsKey(to), "no way to room " + to.index);
        LinkedList<DungeonLayout.Room> path = new LinkedList<>();
        // Following predecessors back from the target to the start, and adding each room at the
        // front, leaves the path ordered from the first room to enter up to the target.
        for (DungeonLayout.Room r = to; r != here; r = from.get(r)) {
            path.addFirst(r);
        }
        DungeonLayout.Room at = here;
        // The door nearest the player stands for the one it came in by, which around needs in
        // order to line up with the opposite door.
        DungeonLayout.Door cameIn = here.doors.stream().min((a, b) -> Double.compare(
                player().distanceToSqr(a.blocks().get(1).getCenter()), player().distanceToSqr(b.blocks().get(1).getCenter()))).orElseThrow();
        for (DungeonLayout.Room r : path) {
            // The current room's mobs are fought first, since a locked room holds its doors.
            clear(at);
            // out by the door, lined up with the corridor, wherever the fight left the player
            if (taken(at)) {
                around(at, cameIn, door(at, r));
            } else {
                goBeside(door(at, r), 2);
            }
            // Then through the corridor to two blocks inside the next room's door, the one facing
            // back toward the room just left.
            cameIn = door(r, at);
            goBeside(cameIn, 2);
            // Only the target room stops short: with back 3 and a door whose inward direction is
            // east, the walk ends at cx + 0.5 - 3, three blocks from the centre on the door's
            // side.
            double stop = r == to ? back : 0;
            go(r.cx + 0.5 - cameIn.inward().getStepX() * stop, r.cz + 0.5 - cameIn.inward().getStepZ() * stop);
            at = r;
        }
    }

    /** The room each room is reached from on the shortest ways out of this one. */
    private static Map<DungeonLayout.Room, DungeonLayout.Room> ways(DungeonLayout layout, DungeonLayout.Room here) {
        // Each room maps to the room it was first reached from; the start maps to itself, which is
        // where goTo's walk back stops.
        Map<DungeonLayout.Room, DungeonLayout.Room> from = new HashMap<>(Map.of(here, here));
        ArrayDeque<DungeonLayout.Room> open = new ArrayDeque<>(List.of(here));
        while (!open.isEmpty()) {
            DungeonLayout.Room r = open.poll();
            for (DungeonLayout.Corridor k : layout.corridors) {
                // A corridor counts only when one of its ends is the room being expanded; n is the
                // other end, or null.
                DungeonLayout.Room n = k.a == r ? k.b : k.b == r ? k.a : null;
                // a sealed vault lets no one through; a challenge room's waves, which come on entry, would down the player
                if (n != null && (r == here || r.special != SpecialRoom.VAULT && r.special != SpecialRoom.CHALLENGE)
                        && from.putIfAbsent(n, r) == null) {
                    // putIfAbsent keeps the first predecessor, the one with the fewest corridors,
                    // and queues each room only once, so the search also ends on layouts with
                    // loops.
                    open.add(n);
                }
            }
        }
        return from;
    }

    /** Across a room with its centre taken, from door to door along the side of what stands there. */
    private void around(DungeonLayout.Room r, DungeonLayout.Door in, DungeonLayout.Door out) {
        goBeside(in, 2);
        // Only doors facing each other need the detour; otherwise the walk goes straight from one
        // door's inside point to the other's.
        if (out.inward() == in.inward().getOpposite()) {
            // the portal frame reaches 2 blocks from the centre, the other rooms' pillars stand 3 out
            int off = r.exit ? 3 : 2;
            Direction i = in.inward();
            for (DungeonLayout.Door d : List.of(in, out)) {
                // Two blocks into the room from each door, shifted off blocks sideways to the
                // entry direction. Entering eastward, the in door's point is (+2, 0, +off) from
                // its door block and the out door's is (-2, 0, +off), so both lie on the same
                // side.
                BlockPos b = d.blocks().get(1).offset(2 * d.inward().getStepX() - off * i.getStepZ(), 0, 2 * d.inward().getStepZ() + off * i.getStepX());
                go(b.getX() + 0.5, b.getZ() + 0.5);
            }
        }
        goBeside(out, 2);
    }

    /** Fights the room's mobs while it is locked, the nearest first; blocked, round what stands in the way along x or z by turns. */
    private void clear(DungeonLayout.Room r) {
        boolean blocked = false;
        // At most 300 passes, ending when the room unlocks or the player stops playing.
        for (int i = 0; i < 300 && r.locked && playing(); i++) {
            // Only living mobs standing inside the room count, and the one nearest the player is
            // taken.
            Mob m = dungeon().getEntitiesOfClass(Mob.class, null, e -> e.isAlive() && r.containsXZ(e.getX(), e.getZ()))
                    .stream().min((a, b) -> Double.compare(a.distanceTo(player()), b.distanceTo(player()))).orElse(null);
            // After a blocked walk the target moves along one axis at a time: even passes go in x
            // and keep the player's z, odd passes go in z and keep x. With no mob left but the
            // room still locked, the pass only waits.
            String to = m == null ? null : !blocked ? m.getX() + " " + m.getZ()
                    : i % 2 == 0 ? m.getX() + " " + player().getZ() : player().getX() + " " + m.getZ();
            List<String> out = m == null ? c.type("wait 10") : c.type("walk " + to, "attack", "wait 10");
            // Whether this pass's walk was reported blocked decides the next pass's target.
            blocked = out.stream().anyMatch(l -> l.contains(" walk blocked "));
            seen.addAll(out);
        }
    }

    /** The room's door toward the other room, and a point two blocks on its outer (-2) or inner (2) side. */
    private static DungeonLayout.Door door(DungeonLayout.Room room, DungeonLayout.Room other) {
        // The door whose block at index 1 lies nearest the other room's centre, measured
        // horizontally by far.
        return room.doors.stream().min((a, b) -> Double.compare(far(a, other), far(b, other))).orElseThrow();
    }

    private static double far(DungeonLayout.Door d, DungeonLayout.Room other) {
        return Math.hypot(d.blocks().get(1).getX() - other.cx, d.blocks().get(1).getZ() - other.cz);
    }

    private void goBeside(DungeonLayout.Door d, int side) {
        BlockPos b = d.blocks().get(1);
        // A positive side moves into the room along the door's inward direction, a negative one
        // out of it into the corridor.
        go(b.getX() + 0.5 + d.inward().getStepX() * side, b.getZ() + 0.5 + d.inward().getStepZ() * side);
    }

    /** The first room beside this one, through its corridors, that is neither special nor the exit. */
    private static Optional<DungeonLayout.Room> plainBeside(DungeonLayout layout, DungeonLayout.Room room) {
        // Both corridor ends are checked, so the neighbour is whichever end is not this room; the
        // result is empty when every neighbour is special or the exit.
        return layout.corridors.stream().filter(k -> k.a == room || k.b == room).map(k -> k.a == room ? k.b : k.a)
                .filter(r -> !taken(r)).findFirst();
    }

    private static boolean taken(DungeonLayout.Room r) {
        // Special rooms and the exit room have something standing at the centre, which goTo walks
        // round.
        return r.isSpecial() || r.exit;
    }

    private boolean playing() {
        // False once the player is a spectator or no longer in the dungeon level, and that ends
        // every walking loop.
        return !player().isSpectator() && DungeonDimension.is(player().level());
    }

    /** The last lines seen, for a failure's message. */
    private String last() {
        // Drops the frequent no-target attack line, so the failure message shows the lines that
        // tell something.
        return seen.stream().filter(l -> !l.equals("[console] attack: nothing in reach")).toList().toString();
    }

    /** A combat room next to the spawn room; the floor is built again (op) until it has one. */
    private DungeonLayout.Room combatNextToSpawn(WaveManager wm) {
        while (true) {
            // Any room at a corridor end beside the spawn room that is populated and not the exit;
            // otherwise the current floor is rebuilt, with no limit, until one appears.
            DungeonLayout.Room room = wm.getLayout().corridors.stream().filter(k -> k.a.spawn || k.b.spawn)
                    .map(k -> k.a.spawn ? k.b : k.a).filter(r -> r.populated && !r.exit).findFirst().orElse(null);
            if (room != null) {
                return room;
            }
            c.type("/roguelite_debug_floor " + wm.getCurrentFloor(), "wait 100");
        }
    }

    /** Walking into the challenge room locks it, its waves come and hit, the doors hold until it is beaten. */
    @Test
    void aRoomLocksOnEntryItsMobsHitAndTheDoorsHold() {
        WaveManager wm = start(ScreensTest.PICK_SWORDSMAN);
        c.type("/roguelite_augment mythic_lifesteal_8", "/roguelite_augment mythic_ad_10");
        DungeonLayout layout = floorWith(wm, 3, SpecialRoom.CHALLENGE);
        c.type("/roguelite_debug_clear", "wait 60");
        TestClient.look();
        c.type("click 213 120", "wait 5");
        DungeonLayout.Room room = layout.rooms.stream().filter(r -> r.special == SpecialRoom.CHALLENGE).findFirst().orElseThrow();
        // goTo can end inside the challenge room because ways allows it as a destination, only
        // never as a room to pass through.
        goTo(layout, room, 0);
        assertTrue(seen.contains("[actionbar] The doors lock!"), this::last);
        DungeonLayout.Door door = door(room, layout.spawnRoom);
        BlockPos out = door.blocks().get(1);
        // Tries to walk three blocks past the door toward spawn, out of the room; the locked doors
        // must keep the player inside.
        c.type("walk " + (out.getX() + 0.5 - 3 * door.inward().getStepX()) + " " + (out.getZ() + 0.5 - 3 * door.inward().getStepZ()), "wait 60");
        // Waits up to 30 more times for a hit whose source entity is a mob.
        for (int i = 0; i < 30 && hits.stream().noneMatch(h -> h.getEntity() instanceof Mob); i++) {
            c.type("wait 10");
        }
        assertTrue(room.containsXZ(player().getX(), player().getZ()), "out of the locked room at " + player().position());
        assertTrue(hits.stream().anyMatch(h -> h.getEntity() instanceof Mob), "no mob hit");
        // Once the doors have been shown to hold, the waves are fought until the room unlocks.
        clear(room);
        assertTrue(room.cleared, this::last);
    }

    /** The open portal takes the player to floor 2, where a spike trap hurts whoever steps on it. */
    @Test
    void thePortalLeadsOnAndTrapsHurt() {
        WaveManager wm = start(ScreensTest.PICK_SWORDSMAN);
        DungeonLayout layout = floorWith(wm, 1);
        seen.addAll(c.type("/roguelite_debug_clear", "wait 60"));
        TestClient.look();
        seen.addAll(c.type("click 213 120", "wait 20"));
        // Stops three blocks short of the exit's centre, on the side the player came in from.
        goTo(layout, layout.exitRoom, 3);
        // the portal fills the frame across the centre, facing north and south
        DungeonLayout.Room exit = layout.exitRoom;
        // Walks to three blocks south of the centre, then onto the centre, stepping into the
        // portal from its southern face.
        seen.addAll(c.type("walk " + (exit.cx + 0.5) + " " + (exit.cz + 3.5), "wait 40", "walk " + (exit.cx + 0.5) + " " + (exit.cz + 0.5),
                "wait 40"));
        assertTrue(seen.contains("[title] Floor 2"), this::last);
        // floor 19: traps in more than half the corridors
        layout = floorWith(wm, 19);
        c.type("/roguelite_debug_clear", "wait 60");
        BlockPos trap = layout.traps.getFirst();
        // The corridor holding the trap is found through its outer box.
        DungeonLayout.Corridor corridor = layout.corridors.stream().filter(k -> k.outer.isInside(trap)).findFirst().orElseThrow();
        // The room to start from: b when a is special or the exit and b is not a challenge room,
        // otherwise a.
        DungeonLayout.Room beside = taken(corridor.a) && corridor.b.special != SpecialRoom.CHALLENGE ? corridor.b : corridor.a;
        goTo(layout, beside, 0);
        go(beside.cx + 0.5, beside.cz + 0.5);
        go(trap.getX() + 0.5, trap.getZ() + 0.5);
        c.type("wait 15");
        // hits holds sources seen before any cancelling, so the trap's cactus-type hurt counts
        // even if something later absorbed it.
        assertTrue(hits.stream().anyMatch(h -> h.is(DamageTypes.CACTUS)), "trap at " + trap + ", player at " + player().position());
    }

    /** Attacks clear a room; the kills count, and an elite killed pays its bounty to the elite-chance stat. */
    @Test
    void attacksClearARoomCountKillsAndPayTheEliteBounty() {
        WaveManager wm = start(ScreensTest.PICK_SWORDSMAN);
        c.type("/roguelite_augment elite_2_epic");
        DungeonLayout.Room room = combatNextToSpawn(wm);
        // Tracked mobs whose room index is this room's; comparing through
        // Integer.valueOf(...).equals makes a null room compare as false.
        List<Mob> mobs = wm.getTrackedMobs().stream().filter(m -> Integer.valueOf(room.index).equals(wm.getMobRoom(m.getUUID()))).toList();
        // One of them is made elite so that its kill pays a bounty.
        WaveMobFactory.makeElite(mobs.getFirst(), 1, dungeon());
        PlayerMeta meta = MetaSavedData.get(c.client.server.overworld()).getOrCreate(player().getUUID());
        // Coins before the fight, so the bounty can be measured.
        int coins = meta.getCoins();
        goTo(wm.getLayout(), room, 0);
        clear(room);
        RunStatsTracker.Stats s = RunStatsTracker.get(player());
        assertTrue(room.cleared && mobs.stream().noneMatch(Mob::isAlive));
        // On floor 1 the bounty per elite is 1 + 1 / 4 + 2 = 1 + 0 + 2 = 3 coins, so the coins
        // must rise by 3 for each elite counted.
        assertTrue(s.kills >= mobs.size() && s.elites >= 1, s.kills + " kills, " + s.elites + " elites");
        // 1 + floor / 4 + 2 % elite chance, each
        assertEquals(coins + 3 * s.elites, meta.getCoins());
    }

    /** The Archer draws the bow and lets go: an arrow flies and hurts a mob. */
    @Test
    void theArcherShootsWithTheBow() {
        c = new TestClient(dir.resolve("world"));
        // The Archer is unlocked in the saved meta before the run starts, so its class card can be
        // picked.
        MetaSavedData.get(c.client.server.overworld()).getOrCreate(c.client.player.getUUID()).setArcherUnlocked(true);
        c.type("/roguelite_start", "wait 60", "click 192 131", "wait 100", "op");
        c.type(TOUGH);
        WaveManager wm = WaveManager.get(dungeon());
        DungeonLayout.Room room = combatNextToSpawn(wm);
        // in without a blow, so the room's mobs are still there for the bow
        for (int i = 0; i < 10 && !room.locked; i++) {
            seen.addAll(c.type("walk " + (room.cx + 0.5) + " " + (room.cz + 0.5), "wait 20"));
        }
        RunStatsTracker.Stats s = RunStatsTracker.get(player());
        float dealt = s.damageDealt;
        // Draws, aims and lets go up to ten times, stopping once the stats show new damage or the
        // player is a spectator.
        for (int i = 0; i < 10 && s.damageDealt == dealt && !player().isSpectator(); i++) {
            seen.addAll(c.type("use", "wait 20", "look", "release", "wait 10"));
        }
        // Fewer than a full stack of 64 shows that arrows were spent.
        assertTrue(player().getInventory().countItem(Items.ARROW) < 64);
        assertTrue(s.damageDealt > dealt, this::last);
    }

    /** A run refuses breaking, placing, dropping the run weapon and eating; at home all of them work. */
    @Test
    void aRunRefusesBuildingDroppingItsWeaponAndEating() {
        c = new TestClient(dir.resolve("world"));
        ServerPlayer p = player();
        // A food level of 10 leaves room for the golden apple's 4 points, so eating gives 14.
        p.getFoodData().setFoodLevel(10);
        p.getInventory().setItem(0, new ItemStack(Items.STONE, 2));
        p.getInventory().setItem(1, new ItemStack(Items.GOLDEN_APPLE));
        BlockPos at = p.blockPosition().offset(2, 0, 0);
        // key 2 selects hotbar slot index 1, the golden apple, which use then eats.
        c.type("place " + at.getX() + " " + at.getY() + " " + at.getZ(), "key 2", "use", "wait 40");
        assertTrue(p.level().getBlockState(at).is(Blocks.STONE));
        assertEquals(14, p.getFoodData().getFoodLevel(), "eaten at home");
        c.type("break " + at.getX() + " " + at.getY() + " " + at.getZ());
        assertTrue(p.level().getBlockState(at).isAir());

        // Now inside a run; stone moves to hotbar index 1 and the apple to index 2, leaving index
        // 0 as it is.
        c.type("/roguelite_start", "wait 60", ScreensTest.PICK_SWORDSMAN, "wait 100");
        BlockPos floor = p.blockPosition().below();
        p.getInventory().setItem(1, new ItemStack(Items.STONE, 2));
        p.getInventory().setItem(2, new ItemStack(Items.GOLDEN_APPLE));
        // Breaking the block under the player, placing beside it, eating, and dropping the item in
        // the first hotbar slot are all tried in turn.
        List<String> refused = c.type("break " + floor.getX() + " " + floor.getY() + " " + floor.getZ(), "key 2",
                "place " + floor.getX() + " " + (floor.getY() + 1) + " " + (floor.getZ() + 2), "key 3", "use", "wait 40", "key 1", "drop", "wait 1");
        assertFalse(p.level().getBlockState(floor).isAir());
        assertTrue(p.level().getBlockState(floor.offset(0, 1, 2)).isAir());
        assertEquals(1, p.getInventory().countItem(Items.GOLDEN_APPLE), "eaten in a run");
        assertTrue(refused.contains("[actionbar] You cannot drop your run weapon."), refused::toString);
        assertEquals(1, p.getInventory().countItem(ModItems.RUN_SWORD.get()));
        // Stone still drops: only the run weapon is held back.
        assertEquals(List.of("[console] dropped 1 minecraft:stone"), c.type("key 2", "drop"));
    }

    /** The treasure chest, the fountain (once) and the cursed altar's pact answer a right-click. */
    @Test
    void specialRoomsAnswerTheirBlocks() {
        WaveManager wm = start(ScreensTest.PICK_SWORDSMAN);
        DungeonLayout layout = floorWith(wm, 6, SpecialRoom.TREASURE, SpecialRoom.FOUNTAIN, SpecialRoom.ALTAR);
        c.type("/roguelite_debug_clear", "wait 60");
        TestClient.look();
        c.type("click 213 120", "wait 5");
        // Visited in this order; each walk stops two blocks short of the centre, and the block one
        // above baseY there is used twice.
        for (SpecialRoom kind : List.of(SpecialRoom.FOUNTAIN, SpecialRoom.ALTAR, SpecialRoom.TREASURE)) {
            DungeonLayout.Room room = layout.rooms.stream().filter(r -> r.special == kind).findFirst().orElseThrow();
            goTo(layout, room, 2);
            String use = "use " + room.cx + " " + (layout.baseY + 1) + " " + room.cz;
            seen.addAll(c.type(use, "wait 5", use, "wait 100"));
        }
        assertTrue(seen.contains("[chat] Player drank from the fountain: the team is healed."), this::last);
        // The second use must not answer again, so exactly one fountain line may appear.
        assertEquals(1, seen.stream().filter(l -> l.contains("drank from the fountain")).count(), "the fountain twice");
        assertTrue(seen.stream().anyMatch(l -> l.startsWith("[chat] Player accepted the pact: ")), this::last);
        assertTrue(seen.stream().anyMatch(l -> l.startsWith("[chat] Player found: ")), this::last);
    }

    /** The key bearer killed drops the rune key; walked over, it is picked up and opens the sealed room. */
    @Test
    void theKeyBearersKeyOpensTheVault() {
        WaveManager wm = start(ScreensTest.PICK_SWORDSMAN);
        DungeonLayout layout = floorWith(wm, 3, SpecialRoom.VAULT);
        Mob bearer = wm.getTrackedMobs().stream().filter(m -> m.getTags().contains(SpecialRooms.KEY_BEARER_TAG)).findFirst().orElseThrow();
        // At one health a single blow kills the bearer while its room is being cleared.
        bearer.setHealth(1);
        DungeonLayout.Room room = layout.roomAt(bearer.getX(), bearer.getZ());
        goTo(layout, room, 0);
        clear(room);
        assertTrue(seen.contains("[chat] The rune key has dropped! It opens the sealed room."), this::last);
        // Walks over every item lying in the dungeon so that the key gets picked up.
        for (ItemEntity key : dungeon().getEntitiesOfClass(ItemEntity.class, null)) {
            go(key.getX(), key.getZ()); // unless picked up on the way
        }
        c.type("wait 5", "/roguelite_debug_clear", "wait 60");
        TestClient.look();
        c.type("click 213 120", "wait 5");
        DungeonLayout.Room vault = layout.rooms.stream().filter(r -> r.special == SpecialRoom.VAULT).findFirst().orElseThrow();
        // The vault is opened from a plain neighbour, which floorWith made sure exists.
        DungeonLayout.Room before = plainBeside(layout, vault).orElseThrow();
        goTo(layout, before, 0);
        // out by the door, lined up with the corridor, wherever the fight left the player
        goBeside(door(before, vault), 2);
        DungeonLayout.Door sealed = door(vault, before);
        // Two blocks outside the sealed door, in the corridor.
        goBeside(sealed, -2);
        BlockPos door = sealed.blocks().get(1);
        int slot = 0;
        // Searches hotbar slots 0 to 8 for the rune key; the key numbers typed are one higher than
        // the slot indices.
        while (slot < 9 && !player().getInventory().getItem(slot).is(ModItems.RUNE_KEY.get())) {
            slot++;
        }
        assertTrue(slot < 9, () -> "no rune key in the hotbar; on the ground: " + dungeon().getEntitiesOfClass(ItemEntity.class, null));
        List<String> open = c.type("key " + (slot + 1), "use " + door.getX() + " " + door.getY() + " " + door.getZ(), "wait 5");
        assertTrue(open.contains("[chat] Player opened the sealed room!"), open::toString);
        goBeside(sealed, 2);
        // Into the vault, stopping two blocks short of its centre on the door's side.
        go(vault.cx + 0.5 - sealed.inward().getStepX() * 2, vault.cz + 0.5 - sealed.inward().getStepZ() * 2);
        assertTrue(c.type("use " + vault.cx + " " + (layout.baseY + 1) + " " + vault.cz, "wait 80").stream()
                .anyMatch(l -> l.startsWith("[chat] Player found: ")));
    }
}
