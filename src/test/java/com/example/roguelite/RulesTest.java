/*
 * Runs the mod's server-side gameplay rules against a dedicated server that has the dungeon
 * dimension, with one server shared by every test. Most tests start a run through WaveManager with
 * a fresh player from player(), wait out the floor intro with server ticks, then drive hits, picks
 * or packets and check health, coins, stats or sent payloads. Each player gets a connection that
 * keeps its sent packets, and received() filters them by payload type. The server, its saved data
 * and the dungeon's WaveManager outlive each test, so endRun() stops any active run afterwards and
 * each test uses new players. The first test checks every network payload record through its
 * registered codec, using generated sample values.
 */
package com.example.roguelite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.roguelite.artifact.ArtifactManager;
import com.example.roguelite.artifact.ArtifactType;
import com.example.roguelite.augment.AugmentChoice;
import com.example.roguelite.augment.AugmentManager;
import com.example.roguelite.augment.AugmentPools;
import com.example.roguelite.augment.AugmentRarity;
import com.example.roguelite.augment.AugmentType;
import com.example.roguelite.combat.PlayerDamage;
import com.example.roguelite.combat.RunClassManager;
import com.example.roguelite.combat.RunClassType;
import com.example.roguelite.combat.RunPlayerStatsManager;
import com.example.roguelite.coop.CoopManager;
import com.example.roguelite.dungeon.DungeonDimension;
import com.example.roguelite.dungeon.DungeonLayout;
import com.example.roguelite.dungeon.SpecialRooms;
import com.example.roguelite.entity.EliteAffix;
import com.example.roguelite.entity.WaveMobFactory;
import com.example.roguelite.entity.projectile.ShadowCloneEntity;
import com.example.roguelite.meta.MetaSavedData;
import com.example.roguelite.meta.PlayerMeta;
import com.example.roguelite.network.C2SBuyPermanentUpgradePayload;
import com.example.roguelite.network.C2SPickArtifactPayload;
import com.example.roguelite.network.ModPayloads;
import com.example.roguelite.network.S2CDamageNumberPayload;
import com.example.roguelite.network.S2COpenPermanentShopPayload;
import com.example.roguelite.run.RunStatsTracker;
import com.example.roguelite.wave.WaveManager;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.RecordComponent;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ClassPath;
import standin.Loader;

/** Server-side rules the run jobs rest on, on a dedicated server with the dungeon dimension. */
class RulesTest {
    /**
     * Static, so JUnit makes one temporary directory for the whole class, and the single server
     * built in start() lives in it.
     */
    @TempDir
    static Path dir;
    /**
     * One server serves every test, so saved data such as PlayerMeta and the dungeon's WaveManager
     * carry over between tests.
     */
    static MinecraftServer server;
    static ServerLevel world;
    static ServerLevel dungeon;
    /**
     * Counts the players made by player(). It makes each name, and so each name-derived UUID,
     * unique across the whole class.
     */
    static int players;

    @BeforeAll
    static void start() {
        // Loads the mod as on a dedicated server, before the server is built, so the mod's
        // registrations are in place when the dungeon is looked up.
        Loader.load(Dist.DEDICATED_SERVER);
        server = new MinecraftServer(dir);
        world = server.overworld();
        // Fails the whole class at once if the dimension is missing, since most tests run their
        // waves in it.
        dungeon = DungeonDimension.get(server);
        assertNotNull(dungeon, "dungeon dimension");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @AfterEach
    void endRun() {
        // WaveManager.get(dungeon) gives the run state held for the dungeon level, which all tests
        // share. Stopping an active run here keeps one test's run, floor and curses from leaking
        // into the next.
        WaveManager wm = WaveManager.get(dungeon);
        if (wm.isActive()) {
            wm.stopRun(dungeon);
        }
    }

    /** Every payload record of the mod is registered, and its registered codec gives back each field. */
    @Test
    void everyPayloadRoundTripsThroughItsRegisteredCodec() throws Exception {
        // Keyed by the payload type id as a string, which is the form read back from each record's
        // TYPE field below.
        Map<String, StreamCodec<? super RegistryFriendlyByteBuf, ?>> codecs = new HashMap<>();
        // A registrar that only records codecs. All three directions go into the one map, so a
        // payload registered in any direction is found, and the handlers are ignored.
        PayloadRegistrar capture = new PayloadRegistrar("1") {
            @Override
            public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> t,
                    StreamCodec<? super RegistryFriendlyByteBuf, T> c, IPayloadHandler<T> h) {
                codecs.put(t.id().toString(), c);
                return this;
            }

            @Override
            public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> t,
                    StreamCodec<? super RegistryFriendlyByteBuf, T> c, IPayloadHandler<T> h) {
                return playToServer(t, c, h);
            }

            @Override
            public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> t,
                    StreamCodec<? super RegistryFriendlyByteBuf, T> c, IPayloadHandler<T> h) {
                return playToServer(t, c, h);
            }
        };
        // Runs the mod's own registration against the capturing registrar. The version string it
        // asks for is never checked.
        new ModPayloads().register(new RegisterPayloadHandlersEvent() {
            @Override
            public PayloadRegistrar registrar(String version) {
                return capture;
            }
        });
        int found = 0;
        // Scans the mod's class files under the network package, so a payload record added there
        // is tested without being listed here.
        for (Path root : Loader.modRoots()) {
            for (String name : ClassPath.resources(root, "com/example/roguelite/network/")) {
                // Turns a resource path such as com/example/roguelite/network/X.class into the
                // binary class name. Nested classes keep their $ form.
                Class<?> c = Class.forName(name.replace('/', '.').replace(".class", ""));
                // Only records that are payloads count. Codecs, handlers and other helpers in the
                // package are skipped.
                if (!c.isRecord() || !CustomPacketPayload.class.isAssignableFrom(c)) {
                    continue;
                }
                found++;
                // Reads the record's static TYPE field. A record without a public TYPE throws here
                // and fails the test.
                String id = ((CustomPacketPayload.Type<?>) c.getField("TYPE").get(null)).id().toString();
                @SuppressWarnings("unchecked")
                StreamCodec<RegistryFriendlyByteBuf, Object> codec =
                        (StreamCodec<RegistryFriendlyByteBuf, Object>) codecs.get(id);
                assertNotNull(codec, c.getSimpleName() + " not registered");
                // A fresh counter for each record, so the values restart at 1 for each payload.
                Object sent = sample(c, new int[1]);
                RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
                codec.encode(buf, sent);
                Object got = codec.decode(buf);
                // Leftover bytes mean the encoder wrote something the decoder never read, which
                // field equality alone would not catch.
                assertEquals(0, buf.readableBytes(), id + " left bytes unread");
                // Compared through show() rather than equals, because records that hold arrays
                // compare those arrays by reference.
                assertEquals(show(sent), show(got), id);
            }
        }
        // Pins the number of payload records, so adding or removing one means updating this count.
        assertEquals(21, found, "payload records");
        // With every scanned record found in the map, equal counts mean no type is registered
        // without a matching record. Two records sharing one id would also fail here, because the
        // map keeps one entry per id.
        assertEquals(found, codecs.size(), "registered payload types");
    }

    /** A value of the type whose every field differs from the others, so a swapped or dropped field shows. */
    private static Object sample(Type type, int[] n) throws Exception {
        // A generic type such as List<String> is reduced to its raw class. Its type arguments are
        // used further down for the elements.
        Class<?> c = type instanceof ParameterizedType p ? (Class<?>) p.getRawType() : (Class<?>) type;
        // Every call takes the next counter value, including the call for a record or list itself,
        // so no two leaves share one. Example: for a record (int a, String b, boolean c) the
        // record takes 1, then a = 2007, b = "s3" and c = true (4 is even).
        int v = ++n[0];
        if (c == int.class || c == Integer.class) return 1000 * v + 7;
        if (c == long.class) return v * 1_000_000_007L;
        if (c == double.class) return v + 0.25;
        if (c == float.class) return v + 0.5f;
        if (c == byte.class) return (byte) v;
        // Booleans alternate with the counter, so two boolean fields in a row differ.
        if (c == boolean.class) return v % 2 == 0;
        if (c == String.class) return "s" + v;
        if (c == UUID.class) return new UUID(v, -v);
        if (c == Vec3.class) return new Vec3(v, v + 0.5, -v);
        if (c == int[].class) return new int[] {v, -v, 300 + v};
        // Picks a constant by the counter modulo the number of constants. An enum with one
        // constant always gets that one.
        if (c.isEnum()) return c.getEnumConstants()[v % c.getEnumConstants().length];
        Type[] args = type instanceof ParameterizedType p ? p.getActualTypeArguments() : new Type[0];
        // Two elements, so a codec that drops or reorders list items shows the change.
        if (c == List.class) return List.of(sample(args[0], n), sample(args[0], n));
        // A single entry keeps the map's printed order fixed for the string comparison in show().
        if (c == Map.class) return Map.of(sample(args[0], n), sample(args[1], n));
        // Anything else is treated as a record. For a type that is neither a record nor handled
        // above, getRecordComponents returns null and the next line fails.
        RecordComponent[] rc = c.getRecordComponents();
        Object[] values = new Object[rc.length];
        for (int i = 0; i < rc.length; i++) {
            values[i] = sample(rc[i].getGenericType(), n);
        }
        // The canonical constructor takes the component types in declaration order, and
        // setAccessible lets non-public records be built.
        var k = c.getDeclaredConstructor(Arrays.stream(rc).map(RecordComponent::getType).toArray(Class[]::new));
        k.setAccessible(true);
        return k.newInstance(values);
    }

    private static String show(Object o) throws Exception {
        // Arrays are printed by content, so equal int[] values from the sender and the receiver
        // compare equal.
        if (o instanceof int[] a) return Arrays.toString(a);
        if (o instanceof List<?> l) {
            List<String> out = new ArrayList<>();
            for (Object e : l) out.add(show(e));
            return out.toString();
        }
        // Everything that is not a record falls back to its string form. This covers strings,
        // numbers, UUIDs, Vec3, enums and maps.
        if (o == null || !o.getClass().isRecord()) return String.valueOf(o);
        StringBuilder b = new StringBuilder(o.getClass().getSimpleName()).append('(');
        for (RecordComponent rc : o.getClass().getRecordComponents()) {
            // Accessors of non-public records are opened before they are invoked.
            rc.getAccessor().setAccessible(true);
            b.append(show(rc.getAccessor().invoke(o))).append(',');
        }
        return b.append(')').toString();
    }

    /** A one-time unlock is sold once; an unknown id changes nothing; each request is answered. */
    @Test
    void permanentShopSellsUnlocksOnceAndAnswersEveryRequest() {
        ServerPlayer p = player();
        PlayerMeta meta = MetaSavedData.get(world).getOrCreate(p.getUUID());
        // The expected balance of 7,000 implies one 5,000 charge. Selling the archer unlock twice
        // would leave 2,000 instead.
        meta.addCoins(12_000);
        // The repeated archer id must not charge again and the unknown id must change nothing, yet
        // each of the three requests still gets an answer.
        buy(p, "archer", "archer", "no_such_upgrade");
        assertTrue(meta.hasArcherUnlocked());
        assertEquals(7000, meta.getCoins());
        List<S2COpenPermanentShopPayload> answers = received(p, S2COpenPermanentShopPayload.class);
        assertEquals(3, answers.size(), "one shop answer per request");
        // All three answers, the first one included, must carry the balance after the single
        // purchase and show the archer unlocked.
        assertTrue(answers.stream().allMatch(a -> a.coins() == 7000 && a.archerUnlocked()), answers::toString);
    }

    private static void buy(ServerPlayer p, String... ids) {
        for (String id : ids) {
            // The requests are handled one after another, then one server tick runs so any work
            // the handling leaves for the tick is done before the test reads the result.
            NetworkRegistry.handleServerbound(p, new C2SBuyPermanentUpgradePayload(id));
        }
        server.tick();
    }

    /** Offers hold 3 distinct cards at or above the floor, and the class/ownership/artifact/co-op filters hold. */
    @Test
    void augmentOffersFollowFloorAndUnlockRules() {
        ServerPlayer p = player();
        // The class is offered and then picked, as in a run. With Swordsman chosen, BLEED_SWORD is
        // expected among the offers.
        RunClassManager.offerChoice(p);
        RunClassManager.pick(p, RunClassType.SWORDSMAN);
        // A fixed seed makes the 300 rolls repeatable. The same source carries on into the second
        // roll, so that roll sees new draws.
        RandomSource random = RandomSource.create(5L);
        Set<AugmentType> before = roll(p, random);
        assertTrue(before.contains(AugmentType.BLEED_SWORD), before::toString);
        for (AugmentType t : List.of(AugmentType.BLEED_DAMAGE, AugmentType.BLEED_CRIT, AugmentType.EXECUTE_THRESHOLD,
                AugmentType.HEAL_AURA, AugmentType.HEALING_EFFICIENCY)) {
            assertFalse(before.contains(t), t + " offered without its prerequisite");
        }
        // After the bleed card, the EXECUTION artifact and a co-op link, BLEED_DAMAGE, BLEED_CRIT,
        // EXECUTE_THRESHOLD and HEAL_AURA must all be offered. HEALING_EFFICIENCY is only checked
        // as absent beforehand.
        AugmentManager.apply(p, card("bleed_sword_epic"));
        ArtifactManager.addArtifact(p, ArtifactType.EXECUTION);
        ServerPlayer mate = player();
        CoopManager.link(p, mate);
        Set<AugmentType> after = roll(p, random);
        // Unlinking right after the roll keeps the co-op link out of later tests, which share the
        // same server.
        CoopManager.unlink(p);
        // Applying the epic bleed card leaves BLEED_SWORD owned, and a one-time card must then
        // drop out of the pool.
        assertFalse(after.contains(AugmentType.BLEED_SWORD), "one-time card offered again");
        assertTrue(after.containsAll(List.of(AugmentType.BLEED_DAMAGE, AugmentType.BLEED_CRIT,
                AugmentType.EXECUTE_THRESHOLD, AugmentType.HEAL_AURA)), after::toString);
    }

    private static Set<AugmentType> roll(ServerPlayer p, RandomSource random) {
        Set<AugmentType> seen = EnumSet.noneOf(AugmentType.class);
        // 300 rolls at the EPIC floor give a broad sample of what can be offered. A card missing
        // from all of them is taken as never offered.
        for (int i = 0; i < 300; i++) {
            List<AugmentChoice> offer = AugmentPools.roll3(random, RunPlayerStatsManager.get(p), p, AugmentRarity.EPIC);
            assertEquals(3, offer.stream().map(AugmentChoice::id).distinct().count(), offer::toString);
            assertTrue(offer.stream().allMatch(a -> a.rarity().compareTo(AugmentRarity.EPIC) >= 0), offer::toString);
            offer.forEach(a -> seen.add(a.type()));
        }
        return seen;
    }

    private static AugmentChoice card(String id) {
        // Looks a card up by its id across all pools. An unknown id throws NoSuchElementException
        // and fails the test.
        return AugmentPools.all().stream().filter(a -> a.id().equals(id)).findFirst().orElseThrow();
    }

    /** A lethal hit spends the last stand, then the meta revive, then the phoenix, then downs (a lone player: the run ends). */
    @Test
    void lethalHitsSpendEachSaveInTurn() {
        ServerPlayer p = player();
        MetaSavedData.get(world).getOrCreate(p.getUUID()).setReviveLevel(1);
        WaveManager wm = run(p);
        ArtifactManager.addArtifact(p, ArtifactType.DERNIER_REMPART);
        ArtifactManager.addArtifact(p, ArtifactType.COEUR_PHOENIX);
        float max = p.getMaxHealth();
        p.setHealth(5);
        lethal(p);
        // The hit is cancelled outright: health stays at the 5 set above and DERNIER_REMPART is no
        // longer ready.
        assertEquals(5, p.getHealth(), "last stand let the hit through");
        assertFalse(ArtifactManager.isDernierRempartReady(p.getUUID()));
        // The pauses between hits outlast the vanilla 20-tick hurt cooldown. Each 1000-point hit
        // is therefore judged afresh and is not blocked by the previous hit's invulnerability.
        tick(41);
        lethal(p);
        // With a max health of 20 this is max(4, 10) = 10. The floor of 4 only matters when max
        // health is below 8.
        assertEquals(Math.max(4, max * 0.5f), p.getHealth(), 1e-4, "meta revive");
        tick(20);
        lethal(p);
        // COEUR_PHOENIX brings the player back at 30 % of max health, which is 6 of 20.
        assertEquals(max * 0.3f, p.getHealth(), 1e-4, "phoenix");
        assertTrue(wm.isActive());
        tick(20);
        // With every save spent, the player goes down. As the only player in the run, that ends
        // it.
        lethal(p);
        assertFalse(wm.isActive(), "run goes on with its only player down");
    }

    /** A hit that absorption covers is not lethal, so it lands and spends no save. */
    @Test
    void aHitAbsorptionCoversIsNotLethal() {
        ServerPlayer p = player();
        run(p);
        ArtifactManager.addArtifact(p, ArtifactType.DERNIER_REMPART);
        p.setHealth(5);
        // The absorption amount is capped by the MAX_ABSORPTION attribute, whose base value for a
        // player is 0, so the cap is raised first.
        p.getAttribute(Attributes.MAX_ABSORPTION).setBaseValue(10);
        p.setAbsorptionAmount(10);
        // 8 magic damage against 10 absorption is fully covered, so health stays at 5 with 2
        // absorption left. Nothing should treat this hit as lethal.
        p.hurt(dungeon.damageSources().magic(), 8);
        assertTrue(p.getAbsorptionAmount() < 10, "the hit did not land");
        assertEquals(5, p.getHealth(), 1e-4);
        assertTrue(ArtifactManager.isDernierRempartReady(p.getUUID()), "last stand spent");
    }

    /** A full-charge arrow rolls a bonus arrow; the bonus arrow's own hit rolls none. */
    @Test
    void bonusArrowsSpawnNoMoreArrows() {
        ServerPlayer p = player();
        // The archer is unlocked in meta before the run, then class index 1 is picked. This is the
        // setup the bonus-arrow rule is tested with.
        MetaSavedData.get(world).getOrCreate(p.getUUID()).setArcherUnlocked(true);
        WaveManager wm = WaveManager.get(dungeon);
        wm.startRun(world, p);
        wm.handleClassPick(p, 1);
        tick(70);
        // A chance of 100 is meant as a certain roll, so a missing bonus arrow is not down to
        // luck.
        RunPlayerStatsManager.get(p).addMultishotChance(100);
        Mob mob = wm.getTrackedMobs().get(0);
        // The shot is never added to the level, so any Arrow found afterwards was spawned by the
        // hit. setCritArrow marks it as a full-charge shot.
        Arrow shot = new Arrow(dungeon, p, new ItemStack(Items.ARROW), null);
        shot.setCritArrow(true);
        mob.hurt(dungeon.damageSources().arrow(shot, p), 1);
        List<Arrow> bonus = dungeon.getEntitiesOfClass(Arrow.class, p.getBoundingBox().inflate(256), a -> true);
        assertEquals(1, bonus.size());
        // The bonus arrow is the direct source of the second hit. The count staying at 1 shows
        // that arrow spawned no further arrow, so arrows cannot chain.
        mob.hurt(dungeon.damageSources().arrow(bonus.get(0), p), 1);
        assertEquals(1, dungeon.getEntitiesOfClass(Arrow.class, p.getBoundingBox().inflate(256), a -> true).size());
    }

    /** An intro that runs out while the leader is away waits for them, then fills the floor. */
    @Test
    void theFloorIntroWaitsForItsLeader() {
        ServerPlayer p = player();
        WaveManager wm = WaveManager.get(dungeon);
        wm.startRun(world, p);
        wm.handleClassPick(p, 0);
        Vec3 at = p.position();
        // The leader leaves for the overworld before the intro's 70 ticks run out, so the floor
        // cannot fill while they are away.
        p.teleportTo(world, 0.5, 64, 0.5, 0, 0);
        tick(70);
        // Back in the dungeon at the same spot, a single tick must be enough for the waiting floor
        // to start.
        p.teleportTo(dungeon, at.x, at.y, at.z, 0, 0);
        tick(1);
        assertEquals(1, wm.getCurrentFloor());
        assertFalse(wm.getTrackedMobs().isEmpty(), "floor 1 has no mobs");
    }

    /** Curses last three floor changes; FRAGILE's quarter of max health comes back, NO_HEAL stops the floor heal until then. */
    @Test
    void cursesLastThreeFloorsThenLift() {
        ServerPlayer p = player();
        WaveManager wm = run(p);
        float max = p.getMaxHealth();
        wm.addCurse(dungeon, SpecialRooms.Curse.FRAGILE);
        wm.addCurse(dungeon, SpecialRooms.Curse.NO_HEAL);
        tick(1);
        // FRAGILE takes a quarter off max health at once, so 20 becomes 15.
        assertEquals(max * 0.75f, p.getMaxHealth(), 1e-4);
        // The curses are checked before each jump. They hold through the jumps to 2, 3 and 4, with
        // NO_HEAL still blocking the heal on arrival at 4, and are lifted by the jump to 5.
        for (int floor = 2; floor <= 5; floor++) {
            assertEquals(floor < 5, wm.hasCurse(SpecialRooms.Curse.FRAGILE) && wm.hasCurse(SpecialRooms.Curse.NO_HEAL));
            // Health is reset to 5 before each jump, so any floor heal shows as a rise above 5.
            p.setHealth(5);
            wm.debugJumpToFloor(dungeon, floor);
            tick(70);
            assertEquals(floor, wm.getCurrentFloor());
            // On floor 5 the heal is 30 % of the restored max: with a max of 20, 5 + 6 = 11.
            assertEquals(floor < 5 ? 5 : 5 + max * 0.3f, p.getHealth(), 1e-4, "health after floor " + floor);
        }
        // The quarter that FRAGILE took is back once the curse lifts.
        assertEquals(max, p.getMaxHealth(), 1e-4);
    }

    private static void lethal(ServerPlayer p) {
        p.hurt(dungeon.damageSources().magic(), 1000);
    }

    /** Dealt/taken count post-mitigation; player kills count, elites pay a bounty; nothing outside a run. */
    @Test
    void runStatsAndEliteBountyCountOnlyRunPlayersInARun() {
        ServerPlayer p = player();
        WaveManager wm = run(p);
        // Non-elite mobs only, so the early hits and the kill below face no affix. At least three
        // are needed.
        List<Mob> mobs = wm.getTrackedMobs().stream().filter(m -> !WaveMobFactory.isElite(m)).toList();
        Mob a = mobs.get(0);
        Mob b = mobs.get(1);
        RunStatsTracker.Stats s = RunStatsTracker.get(p);
        float hp = a.getHealth();
        a.hurt(dungeon.damageSources().playerAttack(p), 3);
        // The stat must equal the health actually lost, not the 3 requested, so any reduction of
        // the hit is already taken out.
        assertEquals(hp - a.getHealth(), s.damageDealt, 1e-4);
        assertTrue(s.damageDealt > 0);
        float php = p.getHealth();
        p.hurt(dungeon.damageSources().mobAttack(a), 4);
        assertEquals(php - p.getHealth(), s.damageTaken, 1e-4);
        assertTrue(s.damageTaken > 0);
        // +2 % elite chance: a bounty of 1 + floor/4 + 2 = 3 coins and 10 % max health
        AugmentManager.apply(p, card("elite_2_epic"));
        WaveMobFactory.makeElite(b, 1, dungeon);
        PlayerMeta meta = MetaSavedData.get(world).getOrCreate(p.getUUID());
        int coins = meta.getCoins();
        // Health of 10 leaves room below max for the bounty heal: with a max of 20, 10 + 2 = 12.
        p.setHealth(10);
        b.hurt(dungeon.damageSources().playerAttack(p), 1000);
        assertTrue(b.isDeadOrDying());
        assertEquals(coins + 3, meta.getCoins());
        assertEquals(10 + p.getMaxHealth() * 0.1f, p.getHealth(), 1e-4);
        // kill() uses no player damage source, so this death is not credited to p. The kills stay
        // at the one elite.
        mobs.get(2).kill();
        assertEquals(List.of(1, 1), List.of(s.kills, s.elites), "kills, elites");
        // The same Stats object is still read after the run stops, so anything counted outside the
        // run would show in it.
        wm.stopRun(dungeon);
        Zombie z = zombie(world);
        WaveMobFactory.makeElite(z, 1, world);
        float dealt = s.damageDealt;
        z.hurt(world.damageSources().playerAttack(p), 1000);
        assertTrue(z.isDeadOrDying());
        // The balance is unchanged, because no bounty is paid when no run is active.
        assertEquals(coins + 3, meta.getCoins(), "bounty outside a run");
        assertEquals(List.of(1, dealt), List.of(s.kills, s.damageDealt), "kill or damage counted outside a run");
    }

    /** Execution: a hit that leaves a wave mob under the threshold kills it, and it dies once (one kill counted). */
    @Test
    void executionKillsOnce() {
        ServerPlayer p = player();
        WaveManager wm = run(p);
        ArtifactManager.addArtifact(p, ArtifactType.EXECUTION);
        // a plain mob: a shielded elite's absorption would take the hit
        Mob mob = wm.getTrackedMobs().stream().filter(m -> !WaveMobFactory.isElite(m)).findFirst().orElseThrow();
        // Half a point above 15 % of max health, so a 1-point hit takes the mob below that mark.
        // With a max of 20, health goes from 3.5 to about 2.5, under 3.
        mob.setHealth(mob.getMaxHealth() * 0.15f + 0.5f);
        mob.hurt(dungeon.damageSources().playerAttack(p), 1);
        assertTrue(mob.isDeadOrDying());
        // A count of exactly 1 shows the executed mob was not counted twice, once for the hit and
        // once for the execution.
        assertEquals(1, RunStatsTracker.get(p).kills);
    }

    /** Instinct du Chasseur: a wave mob that stays under a quarter of its health glows at every tick, without gaps. */
    @Test
    void instinctKeepsALowMobGlowing() {
        ServerPlayer p = player();
        WaveManager wm = run(p);
        ArtifactManager.addArtifact(p, ArtifactType.INSTINCT_CHASSEUR);
        Mob mob = wm.getTrackedMobs().stream().min(Comparator.comparingDouble(m -> m.distanceTo(p))).orElseThrow();
        // held beside the player, within the artifact's 32 blocks whatever the floor's layout
        mob.setNoAi(true);
        mob.teleportTo(p.getX() + 3, p.getY(), p.getZ());
        // 20 % of max health is under the quarter the artifact looks for.
        mob.setHealth(mob.getMaxHealth() * 0.2f);
        // The 20 ticks let the glow be applied first. The loop then checks every single tick, so
        // any gap between one glow running out and the next being applied fails.
        tick(20);
        for (int i = 0; i < 80; i++) {
            server.tick();
            assertTrue(mob.hasEffect(MobEffects.GLOWING), "no glow " + i + " ticks on");
        }
    }

    /** A floor jump during the artifact choice drops the offer: its leftover card picked on the new floor does nothing. */
    @Test
    void floorJumpDropsThePendingArtifactOffer() {
        ServerPlayer p = player();
        WaveManager wm = run(p);
        // Clearing floor 10 must lead to an artifact choice, as the assertion below requires.
        wm.debugJumpToFloor(dungeon, 10);
        tick(70);
        // Kills every wave mob, and the 5 ticks let the floor's clear be handled.
        wm.debugKillAll(dungeon);
        tick(5);
        assertTrue(wm.isWaitingForArtifactChoice());
        // Jumps away while the choice is pending, so the pick sent afterwards refers to an offer
        // that should be gone.
        wm.debugJumpToFloor(dungeon, 11);
        tick(70);
        NetworkRegistry.handleServerbound(p, new C2SPickArtifactPayload(0));
        server.tick();
        // Picking index 0 of the dropped offer must grant nothing and must not move the run on to
        // an augment choice or an open portal.
        assertEquals(List.of(), ArtifactManager.getOwned(p));
        assertFalse(wm.isWaitingForAugmentChoice() || wm.isPortalOpen());
    }

    /** One number per player, target and damage kind per tick, summing that tick's hits. */
    @Test
    void damageNumbersSumEachKindOverOneTick() {
        ServerPlayer p = player();
        // Runs in the overworld with no run active, so damage numbers do not depend on a run.
        Zombie z = zombie(world);
        float hp = z.getHealth();
        // A vanilla hit and a PlayerDamage.deal hit in the same tick are both physical and must
        // come out as one summed number. physical is the whole health drop from both hits.
        z.hurt(world.damageSources().playerAttack(p), 2);
        PlayerDamage.deal(world, p, z, 3, PlayerDamage.Kind.PHYSICAL);
        float physical = hp - z.getHealth();
        PlayerDamage.deal(world, p, z, 1.5f, PlayerDamage.Kind.MAGIC);
        // magic is what the zombie lost to the magic hit alone.
        float magic = hp - physical - z.getHealth();
        // The first tick sends the numbers gathered so far. The ten ticks after it keep the next
        // hit out of that batch.
        server.tick();
        tick(10);
        hp = z.getHealth();
        PlayerDamage.deal(world, p, z, 1, PlayerDamage.Kind.PHYSICAL);
        float later = hp - z.getHealth();
        server.tick();
        List<S2CDamageNumberPayload> n = received(p, S2CDamageNumberPayload.class);
        assertEquals(3, n.size(), n::toString);
        // physical above 3 shows the first two hits were merged into one number, not just the
        // 3-point one sent.
        assertTrue(physical > 3 && magic > 0 && later > 0, physical + " " + magic + " " + later);
        for (int i = 0; i < 3; i++) {
            assertEquals(z.getId(), n.get(i).target());
            assertEquals(List.of(physical, magic, later).get(i), n.get(i).amount(), 1e-4);
            // Physical is sent as kind 0 and magic as its ordinal.
            assertEquals(i == 1 ? PlayerDamage.Kind.MAGIC.ordinal() : 0, n.get(i).kind());
        }
    }

    /** Thorny returns 20 % of a melee hit only, vampiric heals half of what it deals, frost slows. */
    @Test
    void eliteAffixesReactToHits() {
        ServerPlayer p = player();
        Zombie z = zombie(world);
        z.addTag(EliteAffix.THORNY.tag());
        float php = p.getHealth();
        float hp = z.getHealth();
        z.hurt(world.damageSources().playerAttack(p), 10);
        // Thorns return 20 % of the damage the zombie actually lost, with a minimum of 0.5. A
        // 10-point loss costs the player 2, and a 2-point loss costs 0.5.
        assertEquals(Math.max(0.5f, (hp - z.getHealth()) * 0.2f), php - p.getHealth(), 1e-4);
        php = p.getHealth();
        hp = z.getHealth();
        // Clears the player's hurt cooldown from the thorns damage. Without this, thorns on the
        // next hit, and the mob's hit after it, could be blocked and the checks would pass for the
        // wrong reason.
        p.invulnerableTime = 0;
        // PlayerDamage.deal counts as an indirect hit, which THORNY ignores.
        PlayerDamage.deal(world, p, z, 1, PlayerDamage.Kind.PHYSICAL);
        assertTrue(z.getHealth() < hp);
        assertEquals(php, p.getHealth(), "thorns on an indirect hit");
        z.addTag(EliteAffix.VAMPIRIC.tag());
        z.addTag(EliteAffix.FROST.tag());
        hp = z.getHealth();
        // VAMPIRIC heals the zombie by half of what the player lost, so a 4-point loss gives 2.
        // FROST slows the player.
        p.hurt(world.damageSources().mobAttack(z), 4);
        assertEquals(hp + (php - p.getHealth()) * 0.5f, z.getHealth(), 1e-4);
        assertTrue(p.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
    }

    /** Entities reloaded from disk never rejoin the dungeon, players and fresh spawns do, other levels are untouched. */
    @Test
    void theDungeonNeverReloadsStaleEntities() {
        Zombie z = EntityType.ZOMBIE.create(dungeon);
        ServerPlayer p = player();
        // The third constructor argument marks the entity as loaded from disk. A cancelled event
        // keeps the zombie out of the dungeon.
        assertTrue(NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(z, dungeon, true)).isCanceled());
        assertFalse(NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(p, dungeon, true)).isCanceled());
        // The same loaded-from-disk zombie joining the overworld is left alone.
        assertFalse(NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(z, world, true)).isCanceled());
        // A fresh spawn is not loaded from disk, so it gets into the dungeon.
        assertTrue(dungeon.addFreshEntity(z));
    }

    /** While the shadow clone stands, the wave mobs near it walk to it rather than to its owner. */
    @Test
    void shadowCloneDrawsTheMobsNearIt() {
        ServerPlayer p = player();
        WaveManager wm = run(p);
        // A box spanning the whole build height and 10,000 blocks each way finds a wave mob
        // wherever the floor placed it.
        Mob mob = dungeon.getEntitiesOfClass(Mob.class, new AABB(-1e4, -64, -1e4, 1e4, 320, 1e4), wm::isWaveMob).get(0);
        DungeonLayout.Room room = wm.getLayout().rooms.stream().filter(r -> r.containsXZ(mob.getX(), mob.getZ())).findFirst().orElseThrow();
        // d is room.hx less one, set on either side of the room's centre, so the clone and its
        // owner stand in the same room on opposite sides of the mob.
        double y = mob.getY(), x = room.cx + 0.5, z = room.cz + 0.5, d = room.hx - 1;
        p.teleportTo(dungeon, x + d, y, z, 0, 0);
        // The clone goes down while p stands on the +x side, then p moves to the -x side.
        ShadowCloneEntity.spawn(dungeon, p);
        p.teleportTo(dungeon, x - d, y, z, 0, 0);
        mob.moveTo(x, y, z, 0, 0);
        tick(30);
        // After 30 ticks the mob must be more than a block toward the clone's side, away from its
        // owner.
        assertTrue(mob.getX() > x + 1, "mob at " + mob.getX() + ", clone at " + (x + d) + ", owner at " + (x - d));
    }

    /** Starts a run led by p, picks Swordsman and waits until floor 1 is populated. */
    private static WaveManager run(ServerPlayer p) {
        WaveManager wm = WaveManager.get(dungeon);
        wm.startRun(world, p);
        // Index 0 picks the first class, and the 70 ticks let the floor intro end and floor 1 fill
        // with mobs.
        wm.handleClassPick(p, 0);
        tick(70);
        assertEquals(1, wm.getCurrentFloor());
        return wm;
    }

    private static void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
        }
    }

    /** A player whose connection keeps what it is sent, with a channel for every payload (as a client has). */
    private static ServerPlayer player() {
        String name = "rules-" + ++players;
        // nameUUIDFromBytes derives the UUID from the name, so each numbered player has its own
        // UUID and its own saved meta.
        ServerPlayer p = new ServerPlayer(server, world, UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
        // The connection keeps what it is sent in its sent list, which received() reads.
        // hasChannel returning true lets every payload through.
        p.connection = new ServerGamePacketListenerImpl(server, p, true) {
            @Override
            public boolean hasChannel(CustomPacketPayload payload) {
                return true;
            }
        };
        // Placed in the overworld before joining. zombie() places its mob two blocks east of this
        // spot.
        p.moveTo(0.5, 64, 0.5, 0, 0);
        server.getPlayerList().placeNewPlayer(p);
        return p;
    }

    private static Zombie zombie(ServerLevel level) {
        Zombie z = EntityType.ZOMBIE.create(level);
        z.moveTo(2.5, 64, 0.5, 0, 0);
        level.addFreshEntity(z);
        return z;
    }

    private static <T> List<T> received(ServerPlayer p, Class<T> type) {
        // Keeps only custom-payload packets whose payload is of the requested type, in the order
        // they were sent. Tests index into that order.
        return p.connection.sent.stream().filter(o -> o instanceof ClientboundCustomPayloadPacket c && type.isInstance(c.payload()))
                .map(o -> type.cast(((ClientboundCustomPayloadPacket) o).payload())).toList();
    }
}
