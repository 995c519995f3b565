/*
 * Runs NeoForge game tests for the roguelite dungeon mode. The holder annotation files them under
 * the roguelite namespace, and with prefixing turned off each test loads the bare empty template.
 * A few tests are in-memory checks on dungeon plans, augment pools, shield arithmetic or language
 * files. Most drive the one WaveManager attached to the dungeon level, or to the test level itself
 * when no dungeon dimension is loaded, through timed sequences: startRun, a class pick, work on a
 * floor, then stopRun. Steps share values through one-element arrays because lambdas capture only
 * effectively final locals, and private helpers find rooms, count summons, check placement and
 * balance, snapshot stats and render maps.
 */
package com.example.roguelite.test;

import com.example.roguelite.artifact.ArtifactEffects;
import com.example.roguelite.augment.AugmentPools;
import com.example.roguelite.augment.AugmentType;
import com.example.roguelite.block.CursedAltarBlock;
import com.example.roguelite.block.SpikeTrapBlock;
import com.example.roguelite.combat.FireSwordManager;
import com.example.roguelite.combat.PlayerDamage;
import com.example.roguelite.combat.PoisonManager;
import com.example.roguelite.combat.RunClassManager;
import com.example.roguelite.combat.RunClassType;
import com.example.roguelite.combat.RunPlayerStats;
import com.example.roguelite.combat.RunPlayerStatsManager;
import com.example.roguelite.dungeon.DungeonDimension;
import com.example.roguelite.dungeon.DungeonGenerator;
import com.example.roguelite.dungeon.DungeonLayout;
import com.example.roguelite.dungeon.DungeonTheme;
import com.example.roguelite.dungeon.SpecialRoom;
import com.example.roguelite.dungeon.SpecialRooms;
import com.example.roguelite.entity.EliteAffix;
import com.example.roguelite.entity.EliteAffixes;
import com.example.roguelite.entity.WaveMobFactory;
import com.example.roguelite.entity.boss.AbyssHorrorEntity;
import com.example.roguelite.entity.boss.EmberLordEntity;
import com.example.roguelite.entity.boss.RuneGolemEntity;
import com.example.roguelite.event.RunDodgeThornsEvents;
import com.example.roguelite.init.ModBlocks;
import com.example.roguelite.init.ModItems;
import com.example.roguelite.wave.WaveManager;
import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Tests de jeu du mod : plan du donjon, salles rares, mobs, boss, artefacts,
 * commandes, traductions, et une run complete de bout en bout.
 */
@GameTestHolder("roguelite")
@PrefixGameTestTemplate(false)
public class DungeonGameTests {

    /**
     * Logger for the progress lines, all prefixed [roguelite-test], written by passing tests and
     * by map renders; a map that cannot be written is logged at error level instead of failing
     * anything.
     */
    private static final org.slf4j.Logger LOG = LogUtils.getLogger();

    // ---------- Générateur de donjon (plan seul, pas de monde) ----------

    /** Invariants du DungeonGenerator sur les étages 1 à 30 et beaucoup de graines. */
    @GameTest(template = "empty", batch = "layout")
    public static void layoutInvariants(GameTestHelper helper) {
        // One generator seeded with 1234 is shared by every floor and seed pair, so the 1200 plans
        // form a single reproducible stream: a plan that fails on one run fails the same way on
        // the next, as long as the earlier plans draw the same number of values from it.
        RandomSource random = RandomSource.create(1234L);
        for (int floor = 1; floor <= 30; floor++) {
            // The seed variable only counts iterations and selects the forced-mob and parity cases
            // below; it is never fed into the random source.
            for (int seed = 0; seed < 40; seed++) {
                // Une graine sur quatre, on force 30 mobs au portail : la salle de sortie
                // doit alors être assez grande pour les accueillir.
                int mobs = DungeonGenerator.estimateMobs(floor, 1.5);
                // Seeds 0, 4, 8 and so on, ten of every forty, force 30 portal mobs. The others
                // ask for estimateMobs at factor 0.6 plus one, while the floor's general mob
                // budget uses factor 1.5.
                int exitMobs = seed % 4 == 0 ? 30 : DungeonGenerator.estimateMobs(floor, 0.6) + 1;
                // The second argument alternates between 0 and 1 with the seed's parity, so both
                // values are covered on every floor.
                DungeonLayout l = DungeonGenerator.plan(floor, seed % 2, random, mobs, exitMobs);
                String ctx = "etage " + floor + " graine " + seed + " (" + exitMobs + " mobs portail): ";

                if (!l.exitRoom.boss) {
                    // Required exit area is twelve cells per portal mob, capped at 529. With 30
                    // forced mobs the need is 360; an estimate of 45 mobs would ask 540 and be cut
                    // to 529. Boss exit rooms skip this check entirely.
                    int need = Math.min(exitMobs * 12, 529);
                    helper.assertTrue(l.exitRoom.area() >= need,
                            ctx + "salle du portail trop petite : " + l.exitRoom.area() + " < " + need);
                }
                // Passes when the count matches roomCountFor(floor) exactly or when there are at
                // least four rooms, so the exact count only decides the outcome for plans that
                // come out with fewer than four.
                helper.assertTrue(l.rooms.size() == DungeonGenerator.roomCountFor(floor)
                        || l.rooms.size() >= 4, ctx + "trop peu de salles (" + l.rooms.size() + ")");
                // Spawn and exit must both exist and be different objects; the comparison is by
                // reference, not by equals.
                helper.assertTrue(l.spawnRoom != null && l.exitRoom != null
                        && l.spawnRoom != l.exitRoom, ctx + "depart/sortie invalides");
                // An exit with depth 0 is rejected, whatever its size or position.
                helper.assertTrue(l.exitRoom.depth >= 1, ctx + "sortie collee au depart");
                // The exit is a boss room exactly on the floors isBossFloor reports: a boss exit
                // on a normal floor fails just as a missing one on a boss floor does.
                helper.assertTrue(l.exitRoom.boss == DungeonGenerator.isBossFloor(floor), ctx + "boss mal place");

                // Aucune salle ne chevauche une autre (dalles incluses).
                for (int i = 0; i < l.rooms.size(); i++) {
                    for (int j = i + 1; j < l.rooms.size(); j++) {
                        BoundingBox a = l.rooms.get(i).outer(l.baseY);
                        BoundingBox b = l.rooms.get(j).outer(l.baseY);
                        helper.assertTrue(!a.intersects(b), ctx + "salles qui se chevauchent");
                    }
                }
                // Les couloirs ont un vrai volume.
                for (DungeonLayout.Corridor c : l.corridors) {
                    // Each corridor's inner box must span at least one block on both X and Z.
                    helper.assertTrue(c.inner.getXSpan() >= 1 && c.inner.getZSpan() >= 1, ctx + "couloir vide");
                }
                // Toutes les salles sont reliées au départ (aucune inaccessible).
                Map<DungeonLayout.Room, List<DungeonLayout.Room>> adj = new HashMap<>();
                for (DungeonLayout.Corridor c : l.corridors) {
                    adj.computeIfAbsent(c.a, k -> new ArrayList<>()).add(c.b);
                    adj.computeIfAbsent(c.b, k -> new ArrayList<>()).add(c.a);
                }
                Set<DungeonLayout.Room> seen = new HashSet<>();
                // Breadth-first search from the spawn room. A room can be queued several times
                // through different corridors; seen.add returns false for a repeat and the
                // continue discards it without re-expanding.
                Deque<DungeonLayout.Room> q = new ArrayDeque<>(List.of(l.spawnRoom));
                while (!q.isEmpty()) {
                    DungeonLayout.Room r = q.poll();
                    if (!seen.add(r)) continue;
                    // Rooms touched by no corridor are absent from adj, so getOrDefault gives them
                    // an empty neighbour list instead of null.
                    q.addAll(adj.getOrDefault(r, List.of()));
                }
                // Equal sizes mean every room was reached from spawn; one isolated room leaves
                // seen exactly one short and fails the plan.
                helper.assertTrue(seen.size() == l.rooms.size(), ctx + "salle inaccessible");
            }
        }
        // Reached only if all 1200 plans passed, because a failing assertTrue throws and ends the
        // test at once.
        helper.succeed();
    }

    // ---------- Équilibre entre classes (tout en mémoire) ----------

    /**
     * Aucune classe ne se voit proposer un augment qui ne lui sert à rien
     * (effet d'arc pour l'épéiste, effet d'épée pour l'archer, effet d'arme
     * pour CHAD et Cactus). Et les noms d'artefact sont traduits côté serveur.
     */
    @GameTest(template = "empty", batch = "augments")
    public static void augmentsMatchClass(GameTestHelper helper) {
        // Augments tied to a sword or a bow. CHAD and CACTUS must never be offered any of them,
        // while the swordsman and the archer each reject only the other weapon's share of this
        // set.
        EnumSet<AugmentType> weaponOnly = EnumSet.of(
                AugmentType.FIRE_SWORD, AugmentType.BLEED_SWORD, AugmentType.FIRE_BOW, AugmentType.BLEED_BOW,
                AugmentType.COMBO_DAMAGE, AugmentType.POISON_DAMAGE, AugmentType.DEADLY_MARK,
                AugmentType.MULTISHOT, AugmentType.ARROW_BOUNCE, AugmentType.CLEAVE_DAMAGE, AugmentType.CHARGED_SHOT);
        // Fixed seed 99 makes the 400 rolls per class repeatable from run to run.
        RandomSource random = RandomSource.create(99L);
        for (RunClassType cls : RunClassType.values()) {
            // Un faux joueur par classe, avec cette classe choisie.
            net.minecraft.server.level.ServerPlayer p = helper.makeMockServerPlayerInLevel();
            // offerChoice then pick assign cls to this player, who is then passed to roll3 so the
            // pool can filter by class.
            RunClassManager.offerChoice(p);
            RunClassManager.pick(p, cls);
            // Beaucoup de points de chance pour que les raretés hautes sortent aussi.
            com.example.roguelite.combat.RunPlayerStats stats = new com.example.roguelite.combat.RunPlayerStats();
            stats.addLuck(60);
            // 400 rolls of three choices each give up to 1200 offers checked per class.
            for (int i = 0; i < 400; i++) {
                for (com.example.roguelite.augment.AugmentChoice a : AugmentPools.roll3(random, stats, p)) {
                    AugmentType t = a.type();
                    String ctx = cls + " a tire " + a.id();
                    // Classes that match no case fall into the empty default and are not
                    // restricted by this switch.
                    switch (cls) {
                        case CHAD, CACTUS -> helper.assertTrue(!weaponOnly.contains(t), ctx + " (effet d'arme inutile)");
                        case SWORDSMAN -> helper.assertTrue(
                                t != AugmentType.FIRE_BOW && t != AugmentType.BLEED_BOW && t != AugmentType.MULTISHOT
                                        && t != AugmentType.ARROW_BOUNCE
                                        && t != AugmentType.CHARGED_SHOT, ctx + " (augment d'arc)");
                        case ARCHER -> helper.assertTrue(
                                t != AugmentType.FIRE_SWORD && t != AugmentType.BLEED_SWORD && t != AugmentType.CLEAVE_DAMAGE,
                                ctx + " (augment d'epee)");
                        default -> {
                        }
                    }
                    // Cactus has one rule beyond the weapon set: ATTACK_SPEED must never be
                    // offered to it.
                    if (cls == RunClassType.CACTUS) {
                        helper.assertTrue(t != AugmentType.ATTACK_SPEED, ctx + " (vitesse d'attaque)");
                    }
                }
            }
        }

        // Traductions côté serveur, par langue.
        String en = com.example.roguelite.util.ModLang.get("en_us", "artifact.roguelite.coeur_phoenix.name", "?");
        String fr = com.example.roguelite.util.ModLang.get("fr_fr", "artifact.roguelite.coeur_phoenix.name", "?");
        // Exact comparison with accents included, so the French file must be read with its real
        // characters intact.
        helper.assertTrue(en.equals("Phoenix Heart") && fr.equals("Cœur de Phénix"), "traductions serveur : " + en + " / " + fr);
        helper.succeed();
    }

    // ---------- Salles rares ----------

    /**
     * Fontaine (soin unique), autel maudit (malédiction après confirmation),
     * salle de défi en 3 vagues, et salle scellée ouverte par la clé que porte
     * une élite.
     */
    @GameTest(template = "empty", batch = "specials", timeoutTicks = 1600)
    public static void specialRooms(GameTestHelper helper) {
        // When the server has no dungeon dimension loaded, setTestOverride makes DungeonDimension
        // use the test level, so get() below returns a usable level either way.
        ServerLevel overworld = helper.getLevel();
        if (overworld.getServer().getLevel(DungeonDimension.KEY) == null) {
            DungeonDimension.setTestOverride(overworld);
        }
        ServerLevel dungeon = DungeonDimension.get(overworld.getServer());
        // The WaveManager belongs to the dungeon level; every later step in the sequence talks to
        // this same instance.
        WaveManager manager = WaveManager.get(dungeon);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // Two slots shared by the steps: first the fountain and the altar, then reused for the
        // challenge room and the vault.
        DungeonLayout.Room[] room = new DungeonLayout.Room[2];

        // Delays are cumulative: run start, class pick 5 ticks later, floor 3 forced 70 ticks
        // after that, checked 75 ticks after the jump, and so on; each thenExecuteAfter counts
        // from the end of the previous step.
        helper.startSequence()
                .thenExecute(() -> manager.startRun(overworld, player))
                .thenExecuteAfter(5, () -> manager.handleClassPick(player, 0))
                .thenExecuteAfter(70, () -> {
                    // Special rooms are forced before the jump so the floor-3 plan is generated
                    // with them.
                    manager.debugForceSpecial(SpecialRoom.FOUNTAIN);
                    manager.debugForceSpecial(SpecialRoom.ALTAR);
                    manager.debugJumpToFloor(dungeon, 3);
                })
                .thenExecuteAfter(75, () -> {
                    DungeonLayout l = manager.getLayout();
                    room[0] = find(l, SpecialRoom.FOUNTAIN);
                    room[1] = find(l, SpecialRoom.ALTAR);
                    helper.assertTrue(room[0] != null && room[1] != null, "fontaine ou autel absent");
                    // Aucun mob dans les salles rares.
                    for (Mob m : manager.getTrackedMobs()) {
                        Integer ri = manager.getMobRoom(m.getUUID());
                        helper.assertTrue(ri == null || ri != room[0].index && ri != room[1].index,
                                "mob dans une salle speciale");
                    }
                    // Fontaine : un chaudron d'eau qui soigne une seule fois.
                    BlockPos cauldron = new BlockPos(room[0].cx, l.baseY + 1, room[0].cz);
                    helper.assertTrue(dungeon.getBlockState(cauldron).is(Blocks.WATER_CAULDRON), "pas de chaudron d'eau");
                    // Dropped to 3 HP so a full heal is visible; the check accepts up to 0.01
                    // below max to absorb float rounding.
                    player.setHealth(3.0F);
                    helper.assertTrue(SpecialRooms.useFountain(dungeon, cauldron, player), "fontaine refusee");
                    helper.assertTrue(player.getHealth() >= player.getMaxHealth() - 0.01F, "pas soigne par la fontaine");
                    // After one use the water cauldron must become an empty cauldron, and the
                    // second call must return false: one heal per fountain.
                    helper.assertTrue(dungeon.getBlockState(cauldron).is(Blocks.CAULDRON), "chaudron pas vide");
                    helper.assertTrue(!SpecialRooms.useFountain(dungeon, cauldron, player), "fontaine reutilisable");
                    // Autel : le premier usage demande confirmation, le second scelle le pacte.
                    BlockPos altar = new BlockPos(room[1].cx, l.baseY + 1, room[1].cz);
                    helper.assertTrue(dungeon.getBlockState(altar).is(ModBlocks.CURSED_ALTAR.get()), "pas d'autel maudit");
                    // The first use only asks for confirmation, so no Curse value may be active
                    // after it.
                    SpecialRooms.altarUse(dungeon, altar, player);
                    helper.assertTrue(Arrays.stream(SpecialRooms.Curse.values()).noneMatch(manager::hasCurse),
                            "malediction appliquee sans confirmation");
                    // The second use seals the pact: at least one curse becomes active and the
                    // altar block's USED property is set.
                    SpecialRooms.altarUse(dungeon, altar, player);
                    helper.assertTrue(Arrays.stream(SpecialRooms.Curse.values()).anyMatch(manager::hasCurse),
                            "pas de malediction apres le pacte");
                    helper.assertTrue(dungeon.getBlockState(altar).getValue(CursedAltarBlock.USED),
                            "autel pas marque utilise");
                    // If the pact also granted a bonus augment, it is picked at index 0 before the
                    // jump to floor 4.
                    if (manager.hasBonusAugment(player)) {
                        manager.handleAugmentPick(player, 0);
                    }
                    manager.debugForceSpecial(SpecialRoom.CHALLENGE);
                    manager.debugForceSpecial(SpecialRoom.VAULT);
                    manager.debugJumpToFloor(dungeon, 4);
                })
                .thenExecuteAfter(75, () -> {
                    DungeonLayout l = manager.getLayout();
                    room[0] = find(l, SpecialRoom.CHALLENGE);
                    room[1] = find(l, SpecialRoom.VAULT);
                    helper.assertTrue(room[0] != null && room[1] != null, "defi ou salle scellee absent");
                    // First block of the vault's first door; it must be a sealed door before any
                    // key is used.
                    BlockPos door = room[1].doors.get(0).blocks().get(0);
                    helper.assertTrue(dungeon.getBlockState(door).is(ModBlocks.SEALED_DOOR.get()), "porte pas scellee");
                    // L'élite Porte-clé lâche la clé à sa mort.
                    Mob bearer = manager.getTrackedMobs().stream()
                            .filter(m -> m.getTags().contains("roguelite_key_bearer")).findFirst().orElse(null);
                    helper.assertTrue(bearer != null && WaveMobFactory.isElite(bearer), "pas d'elite Porte-cle");
                    // Killing the bearer should drop the key, and moving the player to the
                    // challenge room centre should start wave 1 within the next 3 ticks.
                    bearer.kill();
                    player.teleportTo(dungeon, room[0].cx + 0.5, l.baseY + 1, room[0].cz + 0.5, 0, 0);
                })
                .thenExecuteAfter(3, () -> {
                    // Searches the whole dungeon's bounds for dropped rune keys. Exactly one must
                    // exist; it is then removed from the world, and the unseal check later builds
                    // its own key stack.
                    List<ItemEntity> keys = dungeon.getEntitiesOfClass(ItemEntity.class,
                            manager.getLayout().boundsAabb(), e -> e.getItem().is(ModItems.RUNE_KEY.get()));
                    helper.assertTrue(keys.size() == 1, "la cle n'est pas tombee (" + keys.size() + ")");
                    keys.get(0).discard();
                    // Entrer dans la salle de défi lance la première vague.
                    helper.assertTrue(room[0].locked && room[0].challengeWave == 1, "defi pas lance");
                    helper.assertTrue(manager.getTrackedMobs().stream()
                            .anyMatch(m -> Integer.valueOf(room[0].index).equals(manager.getMobRoom(m.getUUID()))),
                            "pas de mobs dans la vague 1");
                    // Each debugKillRoom followed by a 50-tick wait must raise challengeWave by
                    // one, 1 to 2 then 2 to 3, with cleared staying false until the third wave is
                    // killed.
                    manager.debugKillRoom(dungeon, room[0].index);
                })
                .thenExecuteAfter(50, () -> {
                    helper.assertTrue(room[0].challengeWave == 2 && !room[0].cleared,
                            "pas de vague 2 (" + room[0].challengeWave + ")");
                    manager.debugKillRoom(dungeon, room[0].index);
                })
                .thenExecuteAfter(50, () -> {
                    helper.assertTrue(room[0].challengeWave == 3 && !room[0].cleared, "pas de vague 3");
                    manager.debugKillRoom(dungeon, room[0].index);
                })
                .thenExecuteAfter(5, () -> {
                    // After the third wave the room is cleared, unlocked and holds a rune chest at
                    // its centre.
                    helper.assertTrue(room[0].cleared && !room[0].locked, "defi pas termine");
                    BlockPos chest = new BlockPos(room[0].cx, manager.getLayout().baseY + 1, room[0].cz);
                    helper.assertTrue(dungeon.getBlockState(chest).is(ModBlocks.RUNE_CHEST.get()),
                            "pas de coffre apres le defi");
                    // La clé ouvre toutes les portes de la salle scellée et est consommée.
                    BlockPos door = room[1].doors.get(0).blocks().get(0);
                    // A new one-item key stack. unseal must shrink it to empty and turn every
                    // block of every vault door to air, not only the door that was used.
                    ItemStack key = new ItemStack(ModItems.RUNE_KEY.get());
                    SpecialRooms.unseal(dungeon, door, player, key);
                    helper.assertTrue(key.isEmpty(), "cle pas consommee");
                    for (DungeonLayout.Door d : room[1].doors) {
                        for (BlockPos b : d.blocks()) {
                            helper.assertTrue(dungeon.getBlockState(b).isAir(), "porte encore scellee en " + b);
                        }
                    }
                    BlockPos vaultChest = new BlockPos(room[1].cx, manager.getLayout().baseY + 1, room[1].cz);
                    helper.assertTrue(dungeon.getBlockState(vaultChest).is(ModBlocks.RUNE_CHEST.get()),
                            "pas de coffre dans la salle scellee");
                    LOG.info("[roguelite-test] Salles rares OK (fontaine, autel, defi 3 vagues, cle + salle scellee)");
                    // The run is stopped only in the last step; if an earlier assertion fails,
                    // this line is never reached.
                    manager.stopRun(dungeon);
                })
                .thenSucceed();
    }

    /** Première salle du type rare demandé, ou null. */
    private static DungeonLayout.Room find(DungeonLayout l, SpecialRoom type) {
        // Linear scan in list order: the first room whose special matches wins, and null means the
        // plan has no room of that type.
        for (DungeonLayout.Room r : l.rooms) {
            if (r.special == type) {
                return r;
            }
        }
        return null;
    }

    // ---------- Piège à pics ----------

    /** Un pas sur le piège : alerte, puis pics, puis réarmement. */
    @GameTest(template = "empty", batch = "traps")
    public static void spikeTrapCycle(GameTestHelper helper) {
        // The trap goes one block above the template origin; rel is used with the helper, pos with
        // the level directly.
        BlockPos rel = new BlockPos(0, 1, 0);
        BlockPos pos = helper.absolutePos(rel);
        Block trap = ModBlocks.SPIKE_TRAP.get();
        helper.setBlock(rel, trap.defaultBlockState());
        ServerPlayer p = helper.makeMockServerPlayerInLevel();
        p.teleportTo(helper.getLevel(), pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, 0, 0);
        // stepOn is called directly instead of waiting for movement, after the player has been
        // placed on top so its position matches the trap.
        trap.stepOn(helper.getLevel(), pos, helper.getLevel().getBlockState(pos), p);
        EnumProperty<SpikeTrapBlock.Phase> phase = SpikeTrapBlock.PHASE;
        // The first check runs at once and expects PRIMED, then SPIKES 11 ticks later, then ARMED
        // again 55 ticks after that, about 66 ticks after the step.
        helper.startSequence()
                .thenExecute(() -> helper.assertTrue(helper.getLevel().getBlockState(pos).getValue(phase)
                        == SpikeTrapBlock.Phase.PRIMED, "pas d'alerte apres le pas"))
                .thenExecuteAfter(11, () -> helper.assertTrue(helper.getLevel().getBlockState(pos).getValue(phase)
                        == SpikeTrapBlock.Phase.SPIKES, "les pics ne sont pas sortis"))
                .thenExecuteAfter(55, () -> helper.assertTrue(helper.getLevel().getBlockState(pos).getValue(phase)
                        == SpikeTrapBlock.Phase.ARMED, "le piege ne s'est pas rearme"))
                .thenSucceed();
    }

    // ---------- Théâtre de l'étage (thèmes et boss) ----------

    /**
     * Thèmes par tranche de 10 étages, boss par palier et leurs stats, formes
     * des zones annoncées, et attaques des boss en jeu.
     */
    @GameTest(template = "empty", batch = "bosses", timeoutTicks = 400)
    public static void bossPatterns(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();

        // Thèmes : 1-10 Crypte, 11-20 Fournaise, 21-30 Abysses, 31-40 Temple, 41-50 Néant, puis on recommence.
        int[] floors = {1, 10, 11, 20, 21, 30, 31, 40, 41, 50, 51};
        String[] expected = {"CRYPTE", "CRYPTE", "FOURNAISE", "FOURNAISE", "ABYSSES", "ABYSSES",
                "TEMPLE", "TEMPLE", "NEANT", "NEANT", "CRYPTE"};
        for (int i = 0; i < floors.length; i++) {
            String got = DungeonTheme.forFloor(floors[i]).name();
            helper.assertTrue(got.equals(expected[i]), "theme etage " + floors[i] + " = " + got);
        }

        // Boss par palier : Golem Runique, Seigneur des Braises, Horreur des Abysses.
        net.minecraft.world.entity.Mob boss10 = com.example.roguelite.entity.WaveMobFactory.create(
                level, com.example.roguelite.entity.WaveMobRole.GIANT, 10, 1.0);
        helper.assertTrue(boss10 instanceof com.example.roguelite.entity.boss.RuneGolemEntity,
                "boss etage 10");
        net.minecraft.world.entity.Mob boss20 = com.example.roguelite.entity.WaveMobFactory.create(
                level, com.example.roguelite.entity.WaveMobRole.GIANT, 20, 1.0);
        helper.assertTrue(boss20 instanceof com.example.roguelite.entity.boss.EmberLordEntity
                && boss20.getTags().contains("roguelite_giant_boss"), "boss etage 20");
        net.minecraft.world.entity.Mob boss30 = com.example.roguelite.entity.WaveMobFactory.create(
                level, com.example.roguelite.entity.WaveMobRole.GIANT, 30, 1.0);
        helper.assertTrue(boss30 instanceof com.example.roguelite.entity.boss.AbyssHorrorEntity
                && boss30.getTags().contains("roguelite_giant_boss"), "boss etage 30");
        // Stats comparées à celles du Golem au même étage : Braises +25 % PV et +10 % dégâts,
        // Horreur -20 % PV et +35 % dégâts.
        double gHp30 = 825.0;
        double gDmg30 = 28.8;
        // The Ember Lord at floor 20 is compared with literals: 687.5 is 550 × 1.25 and 19.8 is 18
        // × 1.1, so the check assumes a floor-20 Golem with 550 HP and 18 damage. Health may be
        // off by less than 1, damage by less than 0.1.
        helper.assertTrue(Math.abs(boss20.getMaxHealth() - 687.5) < 1.0,
                "PV Braises = Golem +25 % : " + boss20.getMaxHealth());
        helper.assertTrue(Math.abs(
                boss20.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE)
                        - 19.8) < 0.1, "degats Braises = Golem +10 %");
        helper.assertTrue(Math.abs(boss30.getMaxHealth() - gHp30 * 0.80) < 1.0,
                "PV Horreur = Golem -20 % : " + boss30.getMaxHealth());
        helper.assertTrue(Math.abs(
                boss30.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE)
                        - gDmg30 * 1.35) < 0.1, "degats Horreur = Golem +35 %");
        // Au palier 4 (étage 40), le Golem Runique revient.
        helper.assertTrue(com.example.roguelite.entity.WaveMobFactory.create(
                level, com.example.roguelite.entity.WaveMobRole.GIANT, 40, 1.0)
                instanceof com.example.roguelite.entity.boss.RuneGolemEntity, "boss etage 40");
        // Un seul boss par étage de boss.
        helper.assertTrue(com.example.roguelite.wave.WaveManager.bossCount(20) == 1
                && com.example.roguelite.wave.WaveManager.bossCount(30) == 1
                && com.example.roguelite.wave.WaveManager.bossCount(10) == 1, "un seul boss aux paliers 1-3");

        // Formes des zones annoncées : on vérifie leurs contours.
        net.minecraft.world.phys.Vec3 o = new net.minecraft.world.phys.Vec3(1000, 64, 1000);
        com.example.roguelite.entity.boss.Telegraphs.Zone circle = com.example.roguelite.entity.boss.Telegraphs
                .circle(level, o, 3, 99999);
        com.example.roguelite.entity.boss.Telegraphs.Zone ring = com.example.roguelite.entity.boss.Telegraphs
                .ring(level, o, 3, 8, 99999);
        com.example.roguelite.entity.boss.Telegraphs.Zone line = com.example.roguelite.entity.boss.Telegraphs
                .line(level, o, o.add(10, 0, 0), 1.2, 99999);
        // Circle radius 3: (2,2) lies about 2.83 from the centre and is inside, (3,3) about 4.24
        // away and is outside.
        helper.assertTrue(circle.contains(o.add(2, 0, 2)) && !circle.contains(o.add(3, 0, 3)), "cercle");
        // Ring from 3 to 8: distance 1 falls in the hole, 5 in the band, 9 beyond the outer edge.
        helper.assertTrue(!ring.contains(o.add(1, 0, 0)) && ring.contains(o.add(5, 0, 0))
                && !ring.contains(o.add(9, 0, 0)), "anneau");
        helper.assertTrue(line.contains(o.add(6, 0, 1)) && !line.contains(o.add(6, 0, 2))
                && !line.contains(o.add(-2, 0, 0)) && !line.contains(o.add(12, 0, 0)), "ligne");

        // L'IA du Seigneur des Braises sur le sol d'un test : il cible les zones, la phase 2
        // se déclenche, et l'Horreur reste immobile.
        com.example.roguelite.entity.boss.Telegraphs.clear();
        net.minecraft.core.BlockPos base = helper.absolutePos(net.minecraft.core.BlockPos.ZERO);
        // Forces every chunk touching a ±12-block square around base; >> 4 turns block coordinates
        // into chunk ones, so x from 88 to 112 covers chunks 5 to 7.
        for (int cx = (base.getX() - 12) >> 4; cx <= (base.getX() + 12) >> 4; cx++) {
            for (int cz = (base.getZ() - 12) >> 4; cz <= (base.getZ() + 12) >> 4; cz++) {
                level.setChunkForced(cx, cz, true);
            }
        }
        // A 21 × 21 stone floor at base with six air blocks above it; flag 2 sends each change to
        // clients without neighbour updates.
        for (int x = -10; x <= 10; x++) {
            for (int z = -10; z <= 10; z++) {
                level.setBlock(base.offset(x, 0, z), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 2);
                for (int y = 1; y <= 6; y++) {
                    level.setBlock(base.offset(x, y, z), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }
        // These casts rely on the instanceof assertions above; a failed assertion has already
        // ended the test before this point.
        com.example.roguelite.entity.boss.EmberLordEntity ember = (com.example.roguelite.entity.boss.EmberLordEntity) boss20;
        com.example.roguelite.entity.boss.AbyssHorrorEntity horror = (com.example.roguelite.entity.boss.AbyssHorrorEntity) boss30;
        // Relative to base: the Ember Lord at (-6,-6), the Horror at (0,+5) and the player at
        // (+6.5,-4.5), all standing on the stone floor.
        ember.moveTo(base.getX() - 6 + 0.5, base.getY() + 1, base.getZ() - 6 + 0.5, 0, 0);
        horror.moveTo(base.getX() + 0.5, base.getY() + 1, base.getZ() + 5 + 0.5, 0, 0);
        level.addFreshEntity(ember);
        level.addFreshEntity(horror);
        net.minecraft.server.level.ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.teleportTo(base.getX() + 6.5, base.getY() + 1, base.getZ() - 4.5);
        // Starting position of the Horror, compared 85 ticks later to show it moved less than 0.2.
        net.minecraft.world.phys.Vec3 horrorStart = horror.position();

        // Compteurs de coups de deux zones de test : un cercle et un anneau centrés sur le joueur.
        int[] hits = new int[2];
        helper.startSequence()
                .thenExecuteAfter(10, () -> {
                    // Ten ticks in, the boss must already list the player among its targets before
                    // any attack is forced.
                    helper.assertTrue(ember.debugTargets(level).contains(player), "le boss ne voit pas le joueur");
                    // Pillars must add at least two zones to the active count, and getAttack must
                    // report the forced attack back.
                    int before = com.example.roguelite.entity.boss.Telegraphs.activeCount();
                    ember.forceAttack(level, EmberLordEntity.ATTACK_PILLARS); // cercle sous la cible : le joueur se tient dedans
                    helper.assertTrue(com.example.roguelite.entity.boss.Telegraphs.activeCount() >= before + 2,
                            "pas de cercle sous le joueur");
                    helper.assertTrue(ember.getAttack() == EmberLordEntity.ATTACK_PILLARS, "attaque non synchronisee");
                    // Both probes last 10 ticks; the step 15 ticks later expects the circle to
                    // have fired exactly once and the ring never.
                    com.example.roguelite.entity.boss.Telegraphs.circle(level, player.position(), 1.5, 10)
                            .onHit(p -> hits[0]++);
                    com.example.roguelite.entity.boss.Telegraphs.ring(level, player.position(), 2, 5, 10)
                            .onHit(p -> hits[1]++);
                    // Tentacles must also add at least two zones, while the Horror itself stays in
                    // place.
                    int beforeH = com.example.roguelite.entity.boss.Telegraphs.activeCount();
                    horror.forceAttack(level, AbyssHorrorEntity.ATTACK_TENTACLES); // tentacules annoncées, l'Horreur ne bouge pas
                    helper.assertTrue(com.example.roguelite.entity.boss.Telegraphs.activeCount() >= beforeH + 2,
                            "pas de tentacules annoncees");
                })
                .thenExecuteAfter(15, () -> {
                    helper.assertTrue(hits[0] == 1, "le cercle n'a pas touche le joueur (" + hits[0] + ")");
                    helper.assertTrue(hits[1] == 0, "l'anneau a touche le joueur au centre");
                    // Phase 2 du boss du 20e : on le descend à 40 % PV.
                    ember.setHealth(ember.getMaxHealth() * 0.4f);
                    // Second Horror attack; the 0.2-block drift limit checked later covers both
                    // forced attacks.
                    horror.forceAttack(level, AbyssHorrorEntity.ATTACK_PULL); // 2e attaque de l'Horreur
                })
                .thenExecuteAfter(60, () -> {
                    helper.assertTrue(ember.isEnraged(), "le Seigneur des Braises n'entre pas en phase 2");
                    helper.assertTrue(horror.position().distanceTo(horrorStart) < 0.2,
                            "l'Horreur a bouge : " + horror.position().distanceTo(horrorStart));
                    LOG.info("[roguelite-test] Boss OK : zones rouges, phase 2, Horreur immobile");
                    // Cleanup clears the zones, removes both bosses and unforces exactly the
                    // chunks forced above, using the same bounds.
                    com.example.roguelite.entity.boss.Telegraphs.clear();
                    ember.discard();
                    horror.discard();
                    for (int cx = (base.getX() - 12) >> 4; cx <= (base.getX() + 12) >> 4; cx++) {
                        for (int cz = (base.getZ() - 12) >> 4; cz <= (base.getZ() + 12) >> 4; cz++) {
                            level.setChunkForced(cx, cz, false);
                        }
                    }
                })
                .thenSucceed();
    }

    /** Sentinelle runique et rôdeur d'ombre : hauteur de vol, rayon, pose après le tir, bond. */
    @GameTest(template = "empty", batch = "mobs", timeoutTicks = 300)
    public static void customMobs(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        net.minecraft.core.BlockPos base = helper.absolutePos(net.minecraft.core.BlockPos.ZERO);

        // Sol de pierre dégagé sur 6 blocs de haut, dans des chunks forcés pour que les mobs
        // restent simulés.
        for (int cx = (base.getX() - 12) >> 4; cx <= (base.getX() + 12) >> 4; cx++) {
            for (int cz = (base.getZ() - 12) >> 4; cz <= (base.getZ() + 12) >> 4; cz++) {
                level.setChunkForced(cx, cz, true);
            }
        }
        for (int x = -10; x <= 10; x++) {
            for (int z = -10; z <= 10; z++) {
                level.setBlock(base.offset(x, 0, z), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 2);
                for (int y = 1; y <= 6; y++) {
                    level.setBlock(base.offset(x, y, z), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }

        // Both custom mobs come from their registered entity types and are cast to their classes
        // so their own methods can be read each tick.
        com.example.roguelite.entity.mob.RuneSentinelEntity sentinel =
                (com.example.roguelite.entity.mob.RuneSentinelEntity)
                        com.example.roguelite.init.ModEntities.RUNE_SENTINEL.get().create(level);
        com.example.roguelite.entity.mob.ShadowStalkerEntity stalker =
                (com.example.roguelite.entity.mob.ShadowStalkerEntity)
                        com.example.roguelite.init.ModEntities.SHADOW_STALKER.get().create(level);
        net.minecraft.world.entity.monster.Zombie dummyA =
                net.minecraft.world.entity.EntityType.ZOMBIE.create(level);
        net.minecraft.world.entity.monster.Zombie dummyB =
                net.minecraft.world.entity.EntityType.ZOMBIE.create(level);
        // The sentinel and dummy A face each other 8 blocks apart along X; the stalker starts 7
        // blocks from dummy B along Z.
        sentinel.moveTo(base.getX() - 4 + 0.5, base.getY() + 1, base.getZ() + 0.5, 0, 0);
        dummyA.moveTo(base.getX() + 4 + 0.5, base.getY() + 1, base.getZ() + 0.5, 0, 0);
        stalker.moveTo(base.getX() + 0.5, base.getY() + 1, base.getZ() - 6 + 0.5, 0, 0);
        dummyB.moveTo(base.getX() + 0.5, base.getY() + 1, base.getZ() + 1 + 0.5, 0, 0);
        // Dummies get 200 HP; the final log reads the beam's damage as 200 minus dummy A's health.
        for (net.minecraft.world.entity.monster.Zombie z : List.of(dummyA, dummyB)) {
            z.setNoAi(true); // les cibles restent immobiles
            z.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(200);
            z.setHealth(200);
        }
        level.addFreshEntity(sentinel);
        level.addFreshEntity(stalker);
        level.addFreshEntity(dummyA);
        level.addFreshEntity(dummyB);

        // On mesure la hauteur de vol de la sentinelle, sa pose après le tir et le bond du rôdeur.
        double[] maxStalkerLift = new double[1];
        double[] maxSentinelHeight = new double[1];
        boolean[] landedAfterShot = new boolean[1];
        helper.onEachTick(() -> {
            // Height is taken from base+1, where a mob standing on the stone floor sits, so 0
            // means on the ground.
            double h = sentinel.getY() - (base.getY() + 1);
            // On ignore les 40 premiers ticks après l'apparition.
            if (sentinel.tickCount > 40) {
                maxSentinelHeight[0] = Math.max(maxSentinelHeight[0], h);
            }
            // Landing is recorded once the sentinel is exhausted and within 0.3 of the floor, and
            // the flag stays true afterwards.
            if (sentinel.isExhausted() && h < 0.3) {
                landedAfterShot[0] = true;
            }
            // Cibles réimposées à chaque tick.
            sentinel.setTarget(dummyA);
            stalker.setTarget(dummyB);
            // Highest point the stalker reached above the floor; a leap must lift it more than
            // 0.6.
            maxStalkerLift[0] = Math.max(maxStalkerLift[0], stalker.getY() - (base.getY() + 1));
        });

        // thenWaitUntil repeats its assertion every tick until it passes; a tickCount past 30
        // shows the sentinel has been ticking.
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(sentinel.tickCount > 30, "la sentinelle ne tourne pas encore"))
                .thenExecute(() -> {
                    // Height must lie strictly between 0.6 and 1.9 unless the sentinel is
                    // exhausted, in which case it may rest on the floor.
                    helper.assertTrue(sentinel.isAlive(), "sentinelle morte");
                    double h = sentinel.getY() - (base.getY() + 1);
                    // Soit elle flotte à portée d'épée, soit elle est posée, épuisée.
                    helper.assertTrue(sentinel.isExhausted()
                                    || (h > 0.6 && h < 1.9),
                            "hauteur de vol hors portee d'epee : " + h);
                })
                .thenExecuteAfter(160, () -> {
                    helper.assertTrue(dummyA.getHealth() < 200, "le rayon de la sentinelle n'a rien touche");
                    helper.assertTrue(maxSentinelHeight[0] < 1.9,
                            "la sentinelle vole trop haut : " + maxSentinelHeight[0]);
                    helper.assertTrue(landedAfterShot[0], "la sentinelle ne se pose pas apres son tir");
                    helper.assertTrue(maxStalkerLift[0] > 0.6,
                            "le rodeur n'a pas bondi (hauteur max " + maxStalkerLift[0] + ")");
                    LOG.info("[roguelite-test] Mobs OK : rayon {} degats, bond {} blocs",
                            200 - dummyA.getHealth(), maxStalkerLift[0]);
                    // Entities are discarded and the same chunk range unforced, mirroring the boss
                    // test's cleanup.
                    sentinel.discard();
                    stalker.discard();
                    dummyA.discard();
                    dummyB.discard();
                    for (int cx = (base.getX() - 12) >> 4; cx <= (base.getX() + 12) >> 4; cx++) {
                        for (int cz = (base.getZ() - 12) >> 4; cz <= (base.getZ() + 12) >> 4; cz++) {
                            level.setChunkForced(cx, cz, false);
                        }
                    }
                })
                .thenSucceed();
    }

    // ---------- Bouclier ----------

    /** Le bouclier encaisse, casse, attend avant de se recharger, et chaque coup relance l'attente. */
    @GameTest(template = "empty", batch = "shield")
    public static void shieldRules(GameTestHelper helper) {
        // A fresh stats object; addMaxShield(10) must fill the shield to 10 immediately.
        RunPlayerStats s = new RunPlayerStats();
        s.addMaxShield(10.0);
        helper.assertTrue(s.getShield() == 10.0, "bouclier pas rempli a l'ajout");
        // 4 damage leaves 6 and reports ABSORBED; 20 more exceeds the remaining 6, reports BROKEN
        // and leaves exactly 0; a hit on an empty shield reports NONE.
        helper.assertTrue(s.absorbShield(4.0F) == RunPlayerStats.ShieldHit.ABSORBED && s.getShield() == 6.0,
                "le bouclier n'encaisse pas : " + s.getShield());
        helper.assertTrue(s.absorbShield(20.0F) == RunPlayerStats.ShieldHit.BROKEN && s.getShield() == 0.0,
                "le bouclier ne casse pas");
        helper.assertTrue(s.absorbShield(3.0F) == RunPlayerStats.ShieldHit.NONE, "un bouclier vide bloque encore");
        // No regeneration at all during the first 60 ticks after the break.
        for (int i = 0; i < 60; i++) {
            s.tickShieldRegen();
        }
        helper.assertTrue(s.getShield() == 0.0, "regeneration avant la fin de l'attente");
        // After 80 ticks in total the shield must be strictly between 2 and 3, which pins the
        // delay and the rate together.
        for (int i = 0; i < 20; i++) {
            s.tickShieldRegen();
        }
        helper.assertTrue(s.getShield() > 2.0 && s.getShield() < 3.0,
                "vitesse de recharge inattendue : " + s.getShield());
        // A 1-damage hit during recharge must restart the delay: the next 30 ticks leave the value
        // exactly unchanged.
        s.absorbShield(1.0F);
        double after = s.getShield();
        for (int i = 0; i < 30; i++) {
            s.tickShieldRegen();
        }
        helper.assertTrue(s.getShield() == after, "un coup n'a pas relance l'attente");
        // 200 more ticks must end at exactly 10, so regeneration stops at the maximum instead of
        // passing it.
        for (int i = 0; i < 200; i++) {
            s.tickShieldRegen();
        }
        helper.assertTrue(s.getShield() == 10.0, "bouclier pas rempli : " + s.getShield());
        helper.succeed();
    }

    // ---------- Effets universels ----------

    /**
     * Toutes les sources de dégâts du joueur (artefact, aura, épines, brûlure,
     * poison) blessent et déclenchent le vol de vie, les artefacts peuvent
     * faire un critique, et l'épée de classe ne peut pas être jetée.
     */
    @GameTest(template = "empty", batch = "procs", timeoutTicks = 600)
    public static void universalProcs(GameTestHelper helper) {
        ServerLevel overworld = helper.getLevel();
        if (overworld.getServer().getLevel(DungeonDimension.KEY) == null) {
            DungeonDimension.setTestOverride(overworld);
        }
        ServerLevel dungeon = DungeonDimension.get(overworld.getServer());
        WaveManager manager = WaveManager.get(dungeon);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // dummy keeps the target mob across steps and mark[0] its health just before poison, so
        // the 45-tick step can measure poison damage alone.
        Mob[] dummy = new Mob[1];
        float[] mark = new float[2];

        helper.startSequence()
                .thenExecute(() -> manager.startRun(overworld, player))
                .thenExecuteAfter(5, () -> manager.handleClassPick(player, 0))
                .thenExecuteAfter(75, () -> {
                    // Any tracked mob serves as the target; if the floor has none, the assertion
                    // stops the test here.
                    dummy[0] = manager.getTrackedMobs().stream().findFirst().orElse(null);
                    helper.assertTrue(dummy[0] != null, "aucun mob");
                    Mob m = dummy[0];
                    // No AI and 5000 HP so the hits of this step can neither kill it nor make it
                    // move.
                    m.setNoAi(true);
                    m.getAttribute(Attributes.MAX_HEALTH).setBaseValue(5000.0);
                    m.setHealth(5000.0F);
                    RunPlayerStats stats = RunPlayerStatsManager.get(player);
                    // 50 % lifesteal on the player's managed stats, which every damage case below
                    // must trigger.
                    stats.addLifestealPercent(50.0);
                    // Chaque coup doit blesser le mob et soigner le joueur par le vol de vie.
                    BiConsumer<String, Runnable> check = (name, hit) -> {
                        player.setHealth(1.0F);
                        m.invulnerableTime = 0;
                        float hpBefore = m.getHealth();
                        hit.run();
                        helper.assertTrue(m.getHealth() < hpBefore, name + " : aucun degat");
                        helper.assertTrue(player.getHealth() > 1.5F,
                                name + " : pas de vol de vie (PV " + player.getHealth() + ")");
                    };
                    // Artifact damage path: triggerTrap aimed at the mob's own position.
                    check.accept("artefact", () -> ArtifactEffects.triggerTrap(dungeon, player, m, m.position()));
                    // indirectMagic with the player as causing entity, the case labelled
                    // aura/thorns.
                    check.accept("aura/epines",
                            () -> m.hurt(dungeon.damageSources().indirectMagic(null, player), 6.0F));
                    // Thorns at 100 % before reflectThorns is called directly with the mob's
                    // attack source and 8 damage.
                    stats.addThornsPercent(100.0);
                    check.accept("epines sous bouclier",
                            () -> RunDodgeThornsEvents.reflectThorns(player, dungeon, m.damageSources().mobAttack(m), 8.0F));
                    // markBurning links the mob's fire to the player, and the case expects the
                    // onFire hit, which names no attacker, to still heal the player.
                    FireSwordManager.markBurning(m.getUUID(), player.getUUID());
                    m.setRemainingFireTicks(100);
                    check.accept("brulure", () -> m.hurt(dungeon.damageSources().onFire(), 4.0F));
                    m.clearFire();
                    // Critique garanti : il s'applique aussi aux dégâts d'artefact.
                    stats.addCritChance(100.0);
                    player.setHealth(1.0F);
                    m.invulnerableTime = 0;
                    float before = m.getHealth();
                    PlayerDamage.deal(dungeon, player, m, 10.0F);
                    helper.assertTrue(before - m.getHealth() > 10.5F,
                            "pas de critique sur un artefact : " + (before - m.getHealth()));
                    // Crit is taken back by adding -100 before poison, so the poison damage
                    // measured next is not boosted.
                    stats.addCritChance(-100.0);
                    m.invulnerableTime = 0;
                    mark[0] = m.getHealth();
                    player.setHealth(1.0F);
                    // Poison is applied; the step 45 ticks (2.25 s) later needs at least 9.5
                    // health lost and the player above 1.5 HP from lifesteal.
                    PoisonManager.apply(m, player, 5.0);
                })
                .thenExecuteAfter(45, () -> {
                    Mob m = dummy[0];
                    float lost = mark[0] - m.getHealth();
                    helper.assertTrue(lost >= 9.5F, "le poison n'inflige pas ses DPS : " + lost);
                    helper.assertTrue(player.getHealth() > 1.5F, "pas de vol de vie sur le poison");
                    LOG.info("[roguelite-test] Procs universels OK (artefact, aura, epines sous bouclier, brulure, crit, poison {} degats)",
                            lost);
                    // L'épée de l'épéiste jetée revient dans l'inventaire.
                    Item sword = ModItems.RUN_SWORD.get();
                    Inventory inv = player.getInventory();
                    // Keeps the last slot holding the run sword; -1 remains when none is found.
                    int slot = -1;
                    for (int i = 0; i < inv.getContainerSize(); i++) {
                        if (inv.getItem(i).is(sword)) {
                            slot = i;
                        }
                    }
                    helper.assertTrue(slot >= 0, "l'epeiste n'a pas d'epee");
                    // removeItemNoUpdate empties the slot, then drop must return null and the
                    // inventory must hold exactly one sword again.
                    ItemEntity dropped = player.drop(inv.removeItemNoUpdate(slot), false);
                    helper.assertTrue(dropped == null, "l'epee a ete jetee au sol");
                    helper.assertTrue(inv.countItem(sword) == 1, "l'epee jetee n'est pas revenue dans l'inventaire");
                    manager.stopRun(dungeon);
                })
                .thenSucceed();
    }

    /**
     * L'invulnérabilité après un coup est comptée par attaquant : le coup d'un
     * coéquipier ou d'un artefact juste après n'est pas annulé, mais un second
     * coup immédiat du même joueur l'est.
     */
    @GameTest(template = "empty", batch = "procs")
    public static void coopHitsNotSwallowed(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Zombie without AI, with 500 HP and 0 armour, so each hit subtracts exactly its damage
        // and the exact float comparisons hold.
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.moveTo(helper.absolutePos(new BlockPos(1, 1, 1)).getCenter());
        zombie.setNoAi(true);
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(500.0);
        zombie.getAttribute(Attributes.ARMOR).setBaseValue(0.0);
        zombie.setHealth(500.0F);
        level.addFreshEntity(zombie);
        ServerPlayer a = helper.makeMockServerPlayerInLevel();
        ServerPlayer b = helper.makeMockServerPlayerInLevel();
        // Sequence: a hits 5 (495), b hits 3 right after (492), an artifact hit credited to a
        // deals 6 (486), then a second immediate hit from b for 2 must be blocked and leave 486.
        zombie.hurt(level.damageSources().playerAttack(a), 5.0F);
        helper.assertTrue(zombie.getHealth() == 495.0F, "1er coup : " + zombie.getHealth());
        zombie.hurt(level.damageSources().playerAttack(b), 3.0F);
        helper.assertTrue(zombie.getHealth() == 492.0F, "le coup du coequipier a ete annule : " + zombie.getHealth());
        PlayerDamage.deal(level, a, zombie, 6.0F);
        helper.assertTrue(zombie.getHealth() == 486.0F,
                "l'artefact juste apres l'epee a ete annule : " + zombie.getHealth());
        zombie.hurt(level.damageSources().playerAttack(b), 2.0F);
        helper.assertTrue(zombie.getHealth() == 486.0F,
                "un 2e coup immediat du meme joueur doit rester bloque : " + zombie.getHealth());
        LOG.info("[roguelite-test] Invulnerabilite par attaquant OK");
        zombie.discard();
        helper.succeed();
    }

    // ---------- Garder tous les mobs dans leur salle ----------

    /** Les mobs restent dans leur salle ; commandes de choix d'artefact et d'augment. */
    @GameTest(template = "empty", batch = "roomleash", timeoutTicks = 300)
    public static void mobsStayInRooms(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel overworld = helper.getLevel();
        if (overworld.getServer().getLevel(com.example.roguelite.dungeon.DungeonDimension.KEY) == null) {
            com.example.roguelite.dungeon.DungeonDimension.setTestOverride(overworld);
        }
        net.minecraft.server.level.ServerLevel dungeon =
                com.example.roguelite.dungeon.DungeonDimension.get(overworld.getServer());
        com.example.roguelite.wave.WaveManager manager =
                com.example.roguelite.wave.WaveManager.get(dungeon);
        net.minecraft.server.level.ServerPlayer player = helper.makeMockServerPlayerInLevel();
        net.minecraft.world.entity.Mob[] mob = new net.minecraft.world.entity.Mob[1];

        helper.startSequence()
                .thenExecute(() -> manager.startRun(overworld, player))
                .thenExecuteAfter(5, () -> manager.handleClassPick(player, 0))
                .thenExecuteAfter(75, () -> {
                    // First tracked mob; its room is looked up by the index getMobRoom returns for
                    // it.
                    mob[0] = manager.getTrackedMobs().stream().findFirst().orElse(null);
                    helper.assertTrue(mob[0] != null, "aucun mob");
                    DungeonLayout.Room room = manager.getLayout().rooms.get(manager.getMobRoom(mob[0].getUUID()));
                    // On sort le mob de sa salle : la laisse doit l'y ramener.
                    mob[0].teleportTo(room.maxX() + 4.5, mob[0].getY(), room.cz + 0.5);
                })
                .thenExecuteAfter(3, () -> {
                    DungeonLayout.Room room = manager.getLayout().rooms.get(manager.getMobRoom(mob[0].getUUID()));
                    helper.assertTrue(room.containsXZ(mob[0].getX(), mob[0].getZ()),
                            "le mob est reste hors de sa salle : " + mob[0].position());
                    LOG.info("[roguelite-test] Mobs gardes dans leur salle OK");

                    // Commandes de debug : choix d'artefact, puis choix d'augment légendaire.
                    net.minecraft.server.MinecraftServer server = dungeon.getServer();
                    // Operator level 4 with output suppressed, so the commands run silently under
                    // the player.
                    net.minecraft.commands.CommandSourceStack src = player.createCommandSourceStack()
                            .withPermission(4).withSuppressedOutput();
                    // Owned count before the command; picking index 0 must add exactly one
                    // artifact.
                    int owned = com.example.roguelite.artifact.ArtifactManager.getOwned(player).size();
                    server.getCommands().performPrefixedCommand(src, "roguelite_artifact_choice");
                    helper.assertTrue(com.example.roguelite.artifact.ArtifactManager.hasPendingChoice(player),
                            "pas de choix d'artefact propose");
                    manager.handleArtifactPick(player, 0);
                    helper.assertTrue(com.example.roguelite.artifact.ArtifactManager.getOwned(player).size() == owned + 1,
                            "artefact choisi non obtenu");
                    // Picking a bonus artifact must not leave an augment choice pending for the
                    // player.
                    helper.assertTrue(!com.example.roguelite.augment.AugmentManager.hasPendingChoice(player),
                            "le choix d'artefact bonus a lance la phase d'augments");

                    // The legendary argument must restrict every offered choice to LEGENDARY or a
                    // later rarity by ordinal; a null offer fails as well.
                    server.getCommands().performPrefixedCommand(src, "roguelite_augment_choice legendary");
                    var offered = com.example.roguelite.augment.AugmentManager.getPending(player);
                    helper.assertTrue(offered != null && offered.stream()
                            .allMatch(c -> c.rarity().ordinal() >= com.example.roguelite.augment.AugmentRarity.LEGENDARY.ordinal()),
                            "choix d'augment legendaire+ non propose : " + offered);
                    // The pending choice is resolved before the run is stopped.
                    manager.handleAugmentPick(player, 0);
                    LOG.info("[roguelite-test] Commandes de choix OK");
                    manager.stopRun(dungeon);
                })
                .thenSucceed();
    }

    // ---------- Traductions ----------

    /**
     * Les fichiers de langue sont valides et cohérents : aucun « % » seul
     * (sinon « Format error » au message traduit), et les deux langues ont les
     * mêmes clés.
     */
    @GameTest(template = "empty", batch = "lang")
    public static void translationsValid(GameTestHelper helper) {
        // Un « % » doit être suivi de s ou de N$s (les %% sont retirés avant la recherche).
        java.util.regex.Pattern lone = java.util.regex.Pattern.compile("%(?!(\\d+\\$)?s)");
        java.util.Map<String, java.util.Set<String>> keys = new java.util.HashMap<>();
        java.util.List<String> errors = new java.util.ArrayList<>();
        // Both files are read from the classpath, and their key sets are kept for the comparison
        // after the loop.
        for (String lang : List.of("fr_fr", "en_us")) {
            // A null resource is allowed in try-with-resources and close is then skipped, so a
            // missing file reaches the assertion instead of failing on close.
            try (java.io.InputStream in = DungeonGameTests.class
                    .getResourceAsStream("/assets/roguelite/lang/" + lang + ".json")) {
                helper.assertTrue(in != null, "fichier de langue absent : " + lang);
                com.google.gson.JsonObject json = com.google.gson.JsonParser
                        .parseReader(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8))
                        .getAsJsonObject();
                keys.put(lang, json.keySet());
                for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : json.entrySet()) {
                    // getAsString expects every value to be a JSON string.
                    String v = e.getValue().getAsString().replace("%%", "");
                    if (lone.matcher(v).find()) {
                        // Errors keep the original value, %% included, and are reported together
                        // once both files are scanned.
                        errors.add(lang + " " + e.getKey() + " = " + e.getValue().getAsString());
                    }
                }
            } catch (java.io.IOException ex) {
                helper.fail("lecture " + lang + " : " + ex);
            }
        }
        helper.assertTrue(errors.isEmpty(), "\"%\" seul (Format error) : " + errors);

        // Les deux langues ont exactement les mêmes clés.
        java.util.TreeSet<String> onlyFr = new java.util.TreeSet<>(keys.get("fr_fr"));
        onlyFr.removeAll(keys.get("en_us"));
        java.util.TreeSet<String> onlyEn = new java.util.TreeSet<>(keys.get("en_us"));
        onlyEn.removeAll(keys.get("fr_fr"));
        helper.assertTrue(onlyFr.isEmpty() && onlyEn.isEmpty(),
                "cles manquantes : FR seul " + onlyFr + " / EN seul " + onlyEn);
        LOG.info("[roguelite-test] Traductions OK ({} cles)", keys.get("fr_fr").size());
        helper.succeed();
    }

    // ---------- Commandes de debug ----------

    /** /roguelite_artifact et /roguelite_augment : effet, et refus sans permission d'opérateur. */
    @GameTest(template = "empty", batch = "debugcmds")
    public static void debugCommands(GameTestHelper helper) {
        net.minecraft.server.level.ServerPlayer player = helper.makeMockServerPlayerInLevel();
        net.minecraft.server.MinecraftServer server = helper.getLevel().getServer();
        // Level-4 source for the commands that must work; a level-0 source is built below for the
        // refusal.
        net.minecraft.commands.CommandSourceStack src = player.createCommandSourceStack()
                .withPermission(4).withSuppressedOutput();
        com.example.roguelite.combat.RunPlayerStats stats =
                com.example.roguelite.combat.RunPlayerStatsManager.get(player);

        // Bonus max health must rise by exactly 10 from the augment command.
        double before = stats.getBonusMaxHealth();
        server.getCommands().performPrefixedCommand(src, "roguelite_augment hp_10_legendary");
        helper.assertTrue(stats.getBonusMaxHealth() - before == 10,
                "augment non applique : " + (stats.getBonusMaxHealth() - before));
        server.getCommands().performPrefixedCommand(src, "roguelite_artifact amulette_chance");
        helper.assertTrue(com.example.roguelite.artifact.ArtifactManager.hasArtifact(player,
                com.example.roguelite.artifact.ArtifactType.AMULETTE_CHANCE), "artefact non donne");

        // Sans permission (niveau 0), la commande est refusée.
        net.minecraft.commands.CommandSourceStack noOp = player.createCommandSourceStack()
                .withPermission(0).withSuppressedOutput();
        // At level 0 the same command is refused, so the delta stays at 10 rather than reaching
        // 20.
        server.getCommands().performPrefixedCommand(noOp, "roguelite_augment hp_10_legendary");
        helper.assertTrue(stats.getBonusMaxHealth() - before == 10, "un non-operateur a pu appliquer un augment");
        LOG.info("[roguelite-test] Commandes de debug OK");
        helper.succeed();
    }

    // ---------- PV au départ ----------

    /** Après le choix de classe, le joueur a ses PV au maximum (Cactus : au moins 30 PV). */
    @GameTest(template = "empty", batch = "classhp", timeoutTicks = 200)
    public static void classStartsFullHealth(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel overworld = helper.getLevel();
        if (overworld.getServer().getLevel(com.example.roguelite.dungeon.DungeonDimension.KEY) == null) {
            com.example.roguelite.dungeon.DungeonDimension.setTestOverride(overworld);
        }
        net.minecraft.server.level.ServerLevel dungeon =
                com.example.roguelite.dungeon.DungeonDimension.get(overworld.getServer());
        com.example.roguelite.wave.WaveManager manager =
                com.example.roguelite.wave.WaveManager.get(dungeon);
        net.minecraft.server.level.ServerPlayer cactus = helper.makeMockServerPlayerInLevel();
        helper.startSequence()
                .thenExecute(() -> manager.startRun(overworld, cactus))
                .thenExecuteAfter(5, () -> {
                    manager.handleClassPick(cactus, 3); // Cactus
                    // Max health at least 30 and current health exactly equal to it right after
                    // the pick.
                    helper.assertTrue(cactus.getMaxHealth() >= 30 && cactus.getHealth() == cactus.getMaxHealth(),
                            "Cactus : " + cactus.getHealth() + "/" + cactus.getMaxHealth());
                    LOG.info("[roguelite-test] PV de depart OK : cactus {}/{}",
                            cactus.getHealth(), cactus.getMaxHealth());
                    manager.stopRun(dungeon);
                })
                .thenSucceed();
    }

    // ---------- Cri de Guerre (vitesse d'attaque, pas de Force) ----------

    /** Le Cri de Guerre : +20 % de vitesse d'attaque pendant 8 s, sans effet de Force vanilla. */
    @GameTest(template = "empty", batch = "warcry", timeoutTicks = 400)
    public static void warCryBuff(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel overworld = helper.getLevel();
        if (overworld.getServer().getLevel(com.example.roguelite.dungeon.DungeonDimension.KEY) == null) {
            com.example.roguelite.dungeon.DungeonDimension.setTestOverride(overworld);
        }
        net.minecraft.server.level.ServerLevel dungeon =
                com.example.roguelite.dungeon.DungeonDimension.get(overworld.getServer());
        com.example.roguelite.wave.WaveManager manager =
                com.example.roguelite.wave.WaveManager.get(dungeon);
        net.minecraft.server.level.ServerPlayer player = helper.makeMockServerPlayerInLevel();
        double[] before = new double[1];

        helper.startSequence()
                .thenExecute(() -> manager.startRun(overworld, player))
                .thenExecuteAfter(5, () -> manager.handleClassPick(player, 0))
                .thenExecuteAfter(5, () -> {
                    // Attack speed before the buff; it only appears in the log line.
                    before[0] = player.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED);
                    com.example.roguelite.artifact.ArtifactEffects.applyCriGuerre(player, player.serverLevel());
                })
                .thenExecuteAfter(3, () -> {
                    double after = player.getAttributeValue(
                            net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED);
                    helper.assertTrue(com.example.roguelite.artifact.WarCryFx.isBuffed(player.getUUID()), "buff actif");
                    // Expected value: 4.0, the vanilla player base, plus the run's attack-speed
                    // bonus, multiplied by ATTACK_SPEED_MULT, within 0.01.
                    double base = 4.0
                            + com.example.roguelite.combat.RunPlayerStatsManager.get(player).getAttackSpeedBonus();
                    helper.assertTrue(Math.abs(after - base * com.example.roguelite.artifact.WarCryFx.ATTACK_SPEED_MULT) < 0.01,
                            "vitesse d'attaque " + base + " -> " + after);
                    // The buff must not grant vanilla Strength (DAMAGE_BOOST).
                    helper.assertTrue(!player.hasEffect(net.minecraft.world.effect.MobEffects.DAMAGE_BOOST),
                            "plus de Force vanilla");
                    LOG.info("[roguelite-test] Cri de Guerre OK : vitesse d'attaque {} -> {}", before[0], after);
                })
                .thenExecuteAfter(165, () -> {
                    helper.assertTrue(!com.example.roguelite.artifact.WarCryFx.isBuffed(player.getUUID()),
                            "buff termine apres 8 s");
                    manager.stopRun(dungeon);
                })
                .thenSucceed();
    }

    // ---------- Chaîne Infernale : déclenchée par l'aura du CHAD ----------

    /**
     * La Chaîne Infernale armée par le CHAD est déclenchée par son aura quand
     * il est près d'un mob, sans aucun coup au corps à corps.
     */
    @GameTest(template = "empty", batch = "infernal", timeoutTicks = 600)
    public static void infernalChainChad(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel overworld = helper.getLevel();
        if (overworld.getServer().getLevel(com.example.roguelite.dungeon.DungeonDimension.KEY) == null) {
            com.example.roguelite.dungeon.DungeonDimension.setTestOverride(overworld);
        }
        net.minecraft.server.level.ServerLevel dungeon =
                com.example.roguelite.dungeon.DungeonDimension.get(overworld.getServer());
        com.example.roguelite.wave.WaveManager manager =
                com.example.roguelite.wave.WaveManager.get(dungeon);
        net.minecraft.server.level.ServerPlayer player = helper.makeMockServerPlayerInLevel();
        net.minecraft.world.entity.Mob[] mobs = new net.minecraft.world.entity.Mob[2];
        helper.startSequence()
                .thenExecute(() -> manager.startRun(overworld, player))
                .thenExecuteAfter(5, () -> {
                    // CHAD is unlocked in the player's meta data before the pick at index 2.
                    com.example.roguelite.meta.MetaSavedData.get(player.serverLevel())
                            .getOrCreate(player.getUUID()).setChadUnlocked(true);
                    manager.handleClassPick(player, 2); // CHAD
                    helper.assertTrue(com.example.roguelite.combat.RunClassManager.isChad(player), "classe CHAD");
                })
                .thenExecuteAfter(75, () -> {
                    // 2 mobs dans la même salle de combat.
                    DungeonLayout l = manager.getLayout();
                    // Groups tracked mobs by room, skipping mobs with no room and spawn, exit and
                    // special rooms.
                    var byRoom = new java.util.HashMap<Integer, java.util.List<net.minecraft.world.entity.Mob>>();
                    for (var m : manager.getTrackedMobs()) {
                        Integer ri = manager.getMobRoom(m.getUUID());
                        if (ri == null) continue;
                        var r = l.rooms.get(ri);
                        if (r.spawn || r.exit || r.isSpecial()) continue;
                        byRoom.computeIfAbsent(ri, k -> new java.util.ArrayList<>()).add(m);
                    }
                    // First room holding at least two mobs; hash-map order decides which one.
                    var pair = byRoom.entrySet().stream()
                            .filter(e -> e.getValue().size() >= 2).findFirst().orElse(null);
                    helper.assertTrue(pair != null, "pas de salle avec 2 mobs");
                    var r = l.rooms.get(pair.getKey());
                    double y = l.baseY + 1;
                    mobs[0] = pair.getValue().get(0);
                    mobs[1] = pair.getValue().get(1);
                    // The room's other mobs are removed: the CHAD's aura reaches the whole of a
                    // small room, and its first hit, which starts the chain, must be on the first mob.
                    for (var m : pair.getValue()) if (m != mobs[0] && m != mobs[1]) m.discard();
                    for (var m : mobs) m.setNoAi(true);
                    // Mob 0 stands 1.5 blocks east of the room centre where the player goes, mob 1
                    // a further 4.5 blocks east, 6 from the player.
                    mobs[0].teleportTo(r.cx + 0.5 + 1.5, y, r.cz + 0.5);
                    mobs[1].teleportTo(r.cx + 0.5 + 1.5 + 4.5, y, r.cz + 0.5);
                    // Le CHAD se téléporte au centre de la salle, à côté du premier mob.
                    player.teleportTo(dungeon, r.cx + 0.5, y, r.cz + 0.5, 0, 0);
                    // Le second mob ne brûle pas au départ : la chaîne doit l'enflammer.
                    mobs[1].clearFire();
                    // Arms the chain; it must be ready right after, and no longer ready 15 ticks
                    // later once the aura has triggered it.
                    com.example.roguelite.artifact.ArtifactEffects.applyChaineInfernale(player, dungeon);
                    helper.assertTrue(com.example.roguelite.artifact.ArtifactManager
                            .isChaineInfernaleReady(player.getUUID()), "chaine armee");
                })
                // L'aura du CHAD doit avoir déclenché la chaîne.
                .thenExecuteAfter(15, () -> {
                    // The failure message gathers class, mob health, distance, invulnerability,
                    // run player count and level identity to show why the aura did not fire.
                    helper.assertTrue(!com.example.roguelite.artifact.ArtifactManager
                            .isChaineInfernaleReady(player.getUUID()),
                            "l'aura du CHAD n'a pas declenche la chaine (classe "
                                    + com.example.roguelite.combat.RunClassManager.getPlayerClass(player)
                                    + ", mob " + mobs[0].getHealth() + "/" + mobs[0].getMaxHealth()
                                    + " a " + String.format("%.1f", mobs[0].distanceTo(player))
                                    + ", invul " + mobs[0].isInvulnerable()
                                    + ", runPlayers " + manager.getRunPlayersPublic(dungeon).size()
                                    + ", level " + (player.level() == dungeon) + "/" + (mobs[0].level() == dungeon) + ")");
                    // Le mob enchaîné brûle.
                    helper.assertTrue(mobs[1].getRemainingFireTicks() > 0 || !mobs[1].isAlive()
                            || mobs[1].fireImmune(), "le mob enchaine ne brule pas (" + mobs[1].getType() + ")");
                    // At least one chain entity within 8 blocks of mob 0's bounding box.
                    long chains = dungeon.getEntitiesOfClass(com.example.roguelite.entity.projectile.InfernalChainEntity.class,
                            mobs[0].getBoundingBox().inflate(8)).size();
                    helper.assertTrue(chains >= 1, "pas de chaine de feu entre les mobs");
                    LOG.info("[roguelite-test] Chaine Infernale OK (CHAD) : {} chaine(s)", chains);
                })
                .thenExecuteAfter(40, () -> {
                    // Les chaînes disparaissent toutes seules après leur durée de vie.
                    long chains = dungeon.getEntitiesOfClass(com.example.roguelite.entity.projectile.InfernalChainEntity.class,
                            mobs[0].getBoundingBox().inflate(16)).size();
                    // 40 ticks later no chain entity may remain within 16 blocks.
                    helper.assertTrue(chains == 0, "chaines encore la apres 2 s");
                    manager.stopRun(dungeon);
                })
                .thenSucceed();
    }

    // ---------- Gelure : prison de glace ----------

    /**
     * On place un mob à portée : la Gelure part seule, le mob est enfermé dans
     * la glace, ne peut plus frapper le joueur, puis la glace fond.
     */
    @GameTest(template = "empty", batch = "gelure", timeoutTicks = 600)
    public static void frostbitePrison(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel overworld = helper.getLevel();
        if (overworld.getServer().getLevel(com.example.roguelite.dungeon.DungeonDimension.KEY) == null) {
            com.example.roguelite.dungeon.DungeonDimension.setTestOverride(overworld);
        }
        net.minecraft.server.level.ServerLevel dungeon =
                com.example.roguelite.dungeon.DungeonDimension.get(overworld.getServer());
        com.example.roguelite.wave.WaveManager manager =
                com.example.roguelite.wave.WaveManager.get(dungeon);
        net.minecraft.server.level.ServerPlayer player = helper.makeMockServerPlayerInLevel();
        net.minecraft.world.entity.Mob[] mob = new net.minecraft.world.entity.Mob[1];
        float[] hp = new float[1];
        // Local shorthands for the artifact type and the ice entity class.
        final var GEL = com.example.roguelite.artifact.ArtifactType.GELURE;
        final var ICE = com.example.roguelite.entity.projectile.FrostPrisonEntity.class;

        helper.startSequence()
                .thenExecute(() -> manager.startRun(overworld, player))
                .thenExecuteAfter(5, () -> manager.handleClassPick(player, 0))
                .thenExecuteAfter(75, () -> {
                    DungeonLayout l = manager.getLayout();
                    // The player goes to the spawn room, where no mob is expected, before
                    // receiving the artifact, so Gelure has nothing in range.
                    DungeonLayout.Room spawn = l.rooms.stream().filter(r -> r.spawn).findFirst().orElseThrow();
                    player.teleportTo(dungeon, spawn.cx + 0.5, l.baseY + 1, spawn.cz + 0.5, 0, 0);
                    com.example.roguelite.artifact.ArtifactManager.addArtifact(player, GEL);
                })
                .thenExecuteAfter(5, () -> {
                    // Salle de départ sans mob : rien à portée, la Gelure reste chargée.
                    helper.assertTrue(!com.example.roguelite.artifact.ArtifactManager.isOnCooldown(player, GEL),
                            "Gelure partie dans le vide (pas de mob a portee)");
                    // The first tracked mob in a combat room is held without AI 2.5 blocks east of
                    // its room centre, and the player is put at that centre, inside the mob's
                    // room.
                    DungeonLayout l = manager.getLayout();
                    // Un mob de combat, à 2,5 blocs du joueur, dans sa propre salle (la laisse
                    // ramène les mobs qui en sortent).
                    for (net.minecraft.world.entity.Mob m : manager.getTrackedMobs()) {
                        Integer ri = manager.getMobRoom(m.getUUID());
                        if (ri == null) continue;
                        DungeonLayout.Room r = l.rooms.get(ri);
                        if (r.spawn || r.exit || r.isSpecial()) continue;
                        mob[0] = m;
                        m.setNoAi(true);
                        m.teleportTo(r.cx + 0.5 + 2.5, l.baseY + 1, r.cz + 0.5);
                        player.teleportTo(dungeon, r.cx + 0.5, l.baseY + 1, r.cz + 0.5, 0, 0);
                        break;
                    }
                    helper.assertTrue(mob[0] != null, "pas de mob de combat");
                })
                .thenExecuteAfter(5, () -> {
                    // 5 ticks later Gelure must be on cooldown, showing it fired without any
                    // input.
                    helper.assertTrue(com.example.roguelite.artifact.ArtifactManager.isOnCooldown(player, GEL),
                            "Gelure pas declenchee");
                    // Un bloc de glace s'est formé sur le mob.
                    long ice = dungeon.getEntitiesOfClass(ICE, mob[0].getBoundingBox().inflate(1)).stream()
                            .filter(e -> e.target() == mob[0]).count();
                    // Exactly one ice entity, within 1 block, whose target is this mob.
                    helper.assertTrue(ice == 1, "pas de bloc de glace sur le mob (" + ice + ")");
                    helper.assertTrue(com.example.roguelite.entity.projectile.FrostPrisonEntity.isFrozen(mob[0]),
                            "mob pas gele");
                    // Un mob gelé ne blesse pas le joueur.
                    player.invulnerableTime = 0;
                    // After resetting invulnerableTime, a 4-damage attack from the frozen mob must
                    // leave the player's health unchanged.
                    hp[0] = player.getHealth();
                    player.hurt(dungeon.damageSources().mobAttack(mob[0]), 4);
                    helper.assertTrue(player.getHealth() >= hp[0], "un mob gele a blesse le joueur");
                    LOG.info("[roguelite-test] Gelure OK : mob dans la glace, coup annule");
                })
                // Durée 3 s : après 70 ticks la glace a fondu, le mob frappe de nouveau.
                .thenExecuteAfter(70, () -> {
                    // 70 ticks later the prison is gone, the mob is not frozen, and the same
                    // 4-damage attack must now lower the player's health.
                    helper.assertTrue(dungeon.getEntitiesOfClass(ICE, mob[0].getBoundingBox().inflate(2)).stream()
                            .noneMatch(e -> e.target() == mob[0]), "glace encore la apres 3 s");
                    helper.assertTrue(!com.example.roguelite.entity.projectile.FrostPrisonEntity.isFrozen(mob[0]),
                            "mob encore gele");
                    player.invulnerableTime = 0;
                    hp[0] = player.getHealth();
                    player.hurt(dungeon.damageSources().mobAttack(mob[0]), 4);
                    helper.assertTrue(player.getHealth() < hp[0], "mob degele mais ne blesse toujours pas");
                    manager.stopRun(dungeon);
                })
                .thenSucceed();
    }

    // ---------- Ztrïstana : bond + explosion + repoussée ----------

    /**
     * Ztrïstana : le joueur bondit, et l'atterrissage déclenche une explosion
     * qui blesse et repousse le mob proche.
     */
    @GameTest(template = "empty", batch = "ztristana", timeoutTicks = 600)
    public static void ztristanaLanding(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel overworld = helper.getLevel();
        if (overworld.getServer().getLevel(com.example.roguelite.dungeon.DungeonDimension.KEY) == null) {
            com.example.roguelite.dungeon.DungeonDimension.setTestOverride(overworld);
        }
        net.minecraft.server.level.ServerLevel dungeon =
                com.example.roguelite.dungeon.DungeonDimension.get(overworld.getServer());
        com.example.roguelite.wave.WaveManager manager =
                com.example.roguelite.wave.WaveManager.get(dungeon);
        net.minecraft.server.level.ServerPlayer player = helper.makeMockServerPlayerInLevel();
        net.minecraft.world.entity.Mob[] mob = new net.minecraft.world.entity.Mob[1];
        float[] hp = new float[1];
        net.minecraft.world.phys.Vec3[] at = new net.minecraft.world.phys.Vec3[1];

        helper.startSequence()
                .thenExecute(() -> manager.startRun(overworld, player))
                .thenExecuteAfter(5, () -> manager.handleClassPick(player, 0))
                .thenExecuteAfter(75, () -> {
                    DungeonLayout l = manager.getLayout();
                    // Same selection as the Gelure test: first tracked mob in a combat room, held
                    // without AI 2 blocks east of the player at the room centre.
                    for (net.minecraft.world.entity.Mob m : manager.getTrackedMobs()) {
                        Integer ri = manager.getMobRoom(m.getUUID());
                        if (ri == null) continue;
                        DungeonLayout.Room r = l.rooms.get(ri);
                        if (r.spawn || r.exit || r.isSpecial()) continue;
                        mob[0] = m;
                        m.setNoAi(true); // l'ennemi reste planté jusqu'à l'explosion
                        // Dans sa salle, à 2 blocs du joueur.
                        m.teleportTo(r.cx + 0.5 + 2.0, l.baseY + 1, r.cz + 0.5);
                        player.teleportTo(dungeon, r.cx + 0.5, l.baseY + 1, r.cz + 0.5, 0, 0);
                        break;
                    }
                    helper.assertTrue(mob[0] != null, "pas de mob de combat");
                })
                // Lancement direct de l'effet Ztrïstana.
                .thenExecuteAfter(1, () -> {
                    // invulnerableTime is reset and health and position recorded before the leap
                    // starts, so the landing's effect is measured from here.
                    mob[0].invulnerableTime = 0;
                    hp[0] = mob[0].getHealth();
                    at[0] = mob[0].position();
                    com.example.roguelite.artifact.ArtifactEffects.applyZtristana(player, dungeon);
                    helper.assertTrue(com.example.roguelite.artifact.ZtristanaFx.isLeaping(player.getUUID()),
                            "pas de bond");
                })
                // Vol puis atterrissage.
                .thenExecuteAfter(65, () -> {
                    // 65 ticks later the leap has ended and the mob has lost health or died.
                    helper.assertTrue(!com.example.roguelite.artifact.ZtristanaFx.isLeaping(player.getUUID()),
                            "jamais atterri");
                    helper.assertTrue(mob[0].getHealth() < hp[0] || !mob[0].isAlive(),
                            "l'explosion n'a pas blesse le mob");
                    // Le mob est repoussé loin du joueur.
                    net.minecraft.world.phys.Vec3 away = mob[0].position().subtract(player.position())
                            .multiply(1, 0, 1).normalize();
                    // Velocity projected on the horizontal unit vector from player to mob; above
                    // 0.3 means it is moving away. A dead mob passes both checks.
                    double moved = mob[0].getDeltaMovement().dot(away);
                    helper.assertTrue(moved > 0.3 || !mob[0].isAlive(),
                            "mob pas repousse (" + String.format("%.2f", moved) + ")");
                    LOG.info("[roguelite-test] Ztristana OK : mob blesse et repousse de {}",
                            String.format("%.2f", moved));
                    manager.stopRun(dungeon);
                })
                .thenSucceed();
    }

    // ---------- Trousse de secours ----------

    /**
     * La Trousse de secours refuse à pleine vie, soigne quand le joueur est
     * blessé, se recharge, et fait apparaître son entité au-dessus du joueur.
     */
    @GameTest(template = "empty", batch = "trousse", timeoutTicks = 400)
    public static void medkitHeal(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel overworld = helper.getLevel();
        if (overworld.getServer().getLevel(com.example.roguelite.dungeon.DungeonDimension.KEY) == null) {
            com.example.roguelite.dungeon.DungeonDimension.setTestOverride(overworld);
        }
        net.minecraft.server.level.ServerLevel dungeon =
                com.example.roguelite.dungeon.DungeonDimension.get(overworld.getServer());
        com.example.roguelite.wave.WaveManager manager =
                com.example.roguelite.wave.WaveManager.get(dungeon);
        net.minecraft.server.level.ServerPlayer player = helper.makeMockServerPlayerInLevel();
        final var KIT = com.example.roguelite.artifact.ArtifactType.TROUSSE_SECOURS;

        helper.startSequence()
                .thenExecute(() -> manager.startRun(overworld, player))
                .thenExecuteAfter(5, () -> manager.handleClassPick(player, 0))
                .thenExecuteAfter(20, () -> {
                    // At full health activateManual must return false and must not start a
                    // cooldown.
                    com.example.roguelite.artifact.ArtifactManager.addArtifact(player, KIT);
                    player.setHealth(player.getMaxHealth());
                    helper.assertTrue(!com.example.roguelite.artifact.ArtifactEffects.activateManual(player, KIT),
                            "trousse utilisee a pleine vie");
                    helper.assertTrue(!com.example.roguelite.artifact.ArtifactManager.isOnCooldown(player, KIT),
                            "recharge lancee a pleine vie");

                    // 10 below max: the kit must heal at least 7.9, start the cooldown and spawn a
                    // medkit entity within 3 blocks.
                    player.setHealth(player.getMaxHealth() - 10);
                    float before = player.getHealth();
                    helper.assertTrue(com.example.roguelite.artifact.ArtifactEffects.activateManual(player, KIT),
                            "trousse refusee alors que blesse");
                    helper.assertTrue(player.getHealth() >= before + 7.9f,
                            "pas soigne (" + before + " -> " + player.getHealth() + ")");
                    helper.assertTrue(com.example.roguelite.artifact.ArtifactManager.isOnCooldown(player, KIT),
                            "pas de recharge apres soin");
                    // Une trousse est bien déposée au-dessus du joueur.
                    helper.assertTrue(!player.level().getEntitiesOfClass(
                            com.example.roguelite.entity.projectile.MedkitEntity.class,
                            player.getBoundingBox().inflate(3)).isEmpty(), "pas de trousse au-dessus du joueur");
                    LOG.info("[roguelite-test] Trousse OK : {} -> {}", before, player.getHealth());
                })
                // La trousse a disparu ensuite.
                .thenExecuteAfter(40, () -> {
                    // 40 ticks later no medkit entity remains near the player.
                    helper.assertTrue(player.level().getEntitiesOfClass(
                            com.example.roguelite.entity.projectile.MedkitEntity.class,
                            player.getBoundingBox().inflate(3)).isEmpty(), "trousse encore la");
                    manager.stopRun(dungeon);
                })
                .thenSucceed();
    }

    // ---------- Affixes d'élite & ascension ----------

    /** Nombre d'invocations vivantes d'un mob, repérées par tag. */
    private static long summonCount(com.example.roguelite.wave.WaveManager manager, net.minecraft.world.entity.Mob owner) {
        // Summons carry a tag built from the owner's UUID; only living tracked mobs are counted.
        String tag = "roguelite_summon_of_" + owner.getUUID();
        return manager.getTrackedMobs().stream()
                .filter(m -> m.isAlive() && m.getTags().contains(tag)).count();
    }

    /**
     * Un invocateur explosif n'invoque qu'avec un joueur dans sa salle, ses
     * invocations restent dans la salle et meurent avec lui, et son explosion
     * ne modifie aucun bloc. Puis l'ascension monte après le boss, et
     * l'ascension 4 donne plus d'affixes aux élites.
     */
    @GameTest(template = "empty", batch = "affixes", timeoutTicks = 900)
    public static void affixesAndAscension(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel overworld = helper.getLevel();
        if (overworld.getServer().getLevel(com.example.roguelite.dungeon.DungeonDimension.KEY) == null) {
            com.example.roguelite.dungeon.DungeonDimension.setTestOverride(overworld);
        }
        net.minecraft.server.level.ServerLevel dungeon =
                com.example.roguelite.dungeon.DungeonDimension.get(overworld.getServer());
        com.example.roguelite.wave.WaveManager manager =
                com.example.roguelite.wave.WaveManager.get(dungeon);
        net.minecraft.server.level.ServerPlayer player = helper.makeMockServerPlayerInLevel();
        net.minecraft.world.entity.Mob[] summoner = new net.minecraft.world.entity.Mob[1];
        DungeonLayout.Room[] room = new DungeonLayout.Room[1];
        // Block states around the summoner before it dies, compared after its explosion.
        java.util.Map<net.minecraft.core.BlockPos, net.minecraft.world.level.block.state.BlockState> before = new java.util.HashMap<>();
        net.minecraft.core.BlockPos[] blast = new net.minecraft.core.BlockPos[1];

        helper.startSequence()
                .thenExecute(() -> manager.startRun(overworld, player))
                .thenExecuteAfter(5, () -> manager.handleClassPick(player, 0))
                .thenExecuteAfter(75, () -> {
                    DungeonLayout l = manager.getLayout();
                    // The first tracked mob in a combat room becomes the summoner, and its room is
                    // kept for the later teleport.
                    for (net.minecraft.world.entity.Mob m : manager.getTrackedMobs()) {
                        Integer ri = manager.getMobRoom(m.getUUID());
                        if (ri == null) continue;
                        DungeonLayout.Room r = l.rooms.get(ri);
                        if (r.spawn || r.exit || r.isSpecial()) continue;
                        summoner[0] = m;
                        room[0] = r;
                        break;
                    }
                    helper.assertTrue(summoner[0] != null, "pas de mob de combat");
                    // On en fait un invocateur explosif ; sans joueur dans la salle, il n'invoque pas.
                    summoner[0].addTag(com.example.roguelite.entity.EliteAffix.SUMMONER.tag());
                    // Each affix is applied through its tag string, so this mob becomes an
                    // explosive summoner.
                    summoner[0].addTag(com.example.roguelite.entity.EliteAffix.EXPLOSIVE.tag());
                    summoner[0].setNoAi(true); // on le gèle pour qu'il ne marche pas hors de la salle
                })
                .thenExecuteAfter(40, () -> {
                    // 40 ticks with nobody in the room must produce no summon.
                    helper.assertTrue(summonCount(manager, summoner[0]) == 0,
                            "invocation sans joueur dans la salle");
                    // The player then enters the room centre; 5 ticks later the room must be
                    // locked and exactly two summons exist, each assigned to this room.
                    player.teleportTo(dungeon, room[0].cx + 0.5, manager.getLayout().baseY + 1, room[0].cz + 0.5, 0, 0);
                })
                .thenExecuteAfter(5, () -> {
                    helper.assertTrue(room[0].locked, "salle pas verrouillee");
                    long n = summonCount(manager, summoner[0]);
                    helper.assertTrue(n == 2, "l'invocateur n'a pas invoque (" + n + ")");
                    // Les invocations sont bien « dans sa salle » (ajoutées au suivi de vague).
                    for (net.minecraft.world.entity.Mob m : manager.getTrackedMobs()) {
                        if (m.getTags().contains("roguelite_summon_of_" + summoner[0].getUUID())) {
                            helper.assertTrue(Integer.valueOf(room[0].index).equals(
                                    manager.getMobRoom(m.getUUID())), "invocation hors de la salle");
                        }
                    }
                    // On relève les blocs autour de l'invocateur avant sa mort, pour voir ensuite
                    // si son explosion les a modifiés.
                    blast[0] = summoner[0].blockPosition();
                    for (net.minecraft.core.BlockPos b : net.minecraft.core.BlockPos.betweenClosed(
                            blast[0].offset(-4, -2, -4), blast[0].offset(4, 4, 4))) {
                        before.put(b.immutable(), dungeon.getBlockState(b));
                    }
                    // Killing the summoner should take its summons with it and set off its
                    // explosion.
                    summoner[0].kill();
                })
                .thenExecuteAfter(30, () -> {
                    helper.assertTrue(summonCount(manager, summoner[0]) == 0,
                            "invocations encore en vie apres la mort de l'invocateur");
                    // L'explosion n'a modifié aucun bloc (les grilles de porte, retirées quand la
                    // salle est vidée, sont ignorées).
                    for (java.util.Map.Entry<net.minecraft.core.BlockPos, net.minecraft.world.level.block.state.BlockState> e : before.entrySet()) {
                        // Gate blocks are skipped; the rest are compared by identity, which works
                        // because block states are shared instances per property combination.
                        if (e.getValue().is(com.example.roguelite.init.ModBlocks.ROOM_GATE.get())) continue;
                        helper.assertTrue(dungeon.getBlockState(e.getKey()) == e.getValue(),
                                "l'explosion a modifie un bloc en " + e.getKey() + " : " + e.getValue()
                                        + " -> " + dungeon.getBlockState(e.getKey()));
                    }
                    // Pas d'ascension avant le premier boss.
                    helper.assertTrue(manager.getAscension() == 0, "ascension avant le boss");
                    // Ascension is still 0 here; jumping to floor 10 and killing everything must
                    // raise it to 1.
                    manager.debugJumpToFloor(dungeon, 10);
                })
                .thenExecuteAfter(75, () -> manager.debugKillAll(dungeon))
                .thenExecuteAfter(5, () -> {
                    helper.assertTrue(manager.getAscension() == 1,
                            "pas d'ascension apres le boss (" + manager.getAscension() + ")");
                    // À l'ascension 4, les élites reçoivent plus d'un affixe en moyenne.
                    net.minecraft.util.RandomSource r = net.minecraft.util.RandomSource.create(5);
                    // 200 fresh zombies get affixes at ascension 4 from seed 5; more than 200 in
                    // total means more than one per elite on average.
                    int total = 0;
                    for (int i = 0; i < 200; i++) {
                        net.minecraft.world.entity.monster.Zombie z =
                                net.minecraft.world.entity.EntityType.ZOMBIE.create(dungeon);
                        total += com.example.roguelite.entity.EliteAffixes.assign(z, r, 4).size();
                    }
                    helper.assertTrue(total > 200, "trop peu d'affixes a l'ascension 4 : " + total);
                    LOG.info("[roguelite-test] Affixes + ascension OK ({} affixes / 200 elites a l'ascension 4)", total);
                    manager.stopRun(dungeon);
                })
                .thenSucceed();
    }

    // ---------- L'aventure complète, de bout en bout ----------

    /**
     * Run complète à deux joueurs : génération, équilibrage des salles, grilles,
     * joueur à terre et réanimation, relances, portail, coffre au trésor, boss
     * des étages 10, 20 et 30, puis retour. La carte est rendue à plusieurs
     * étages pour voir ce que produit le générateur.
     */
    @GameTest(template = "empty", batch = "run", timeoutTicks = 1200)
    public static void fullRun(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel overworld = helper.getLevel();
        // Sans dimension de donjon chargée, on utilise le monde du test.
        if (overworld.getServer().getLevel(com.example.roguelite.dungeon.DungeonDimension.KEY) == null) {
            com.example.roguelite.dungeon.DungeonDimension.setTestOverride(overworld);
        }
        net.minecraft.server.level.ServerLevel dungeon =
                com.example.roguelite.dungeon.DungeonDimension.get(overworld.getServer());
        com.example.roguelite.wave.WaveManager manager =
                com.example.roguelite.wave.WaveManager.get(dungeon);
        net.minecraft.server.level.ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // The mate is linked before the run, and startRun on the player alone must bring both into
        // the dungeon.
        net.minecraft.server.level.ServerPlayer mate = helper.makeMockServerPlayerInLevel();
        com.example.roguelite.coop.CoopManager.link(player, mate);
        // Home positions, compared after stopRun to within 2 blocks (squared distance under 4).
        net.minecraft.world.phys.Vec3 home = player.position();
        net.minecraft.world.phys.Vec3 mateHome = mate.position();
        // Seven diamonds that must be absent during the run and back afterwards.
        player.getInventory().add(new net.minecraft.world.item.ItemStack(
                net.minecraft.world.item.Items.DIAMOND, 7));

        // Map images go to a dungeon_maps folder inside the game directory.
        java.io.File mapsDir = net.neoforged.fml.loading.FMLPaths.GAMEDIR.get()
                .resolve("dungeon_maps").toFile();
        // Slots shared across steps: spawn floor height, old spawn block, minion count before
        // phase 2, the Golem, the tested room, the exit guardian, the treasure chest and a stats
        // snapshot.
        final int[] firstSpawnFloorY = new int[1];
        final net.minecraft.core.BlockPos[] oldSpawn = new net.minecraft.core.BlockPos[1];
        final int[] mobCountBeforeRage = new int[1];
        RuneGolemEntity[] golemRef = new RuneGolemEntity[1];
        DungeonLayout.Room[] testRoom = new DungeonLayout.Room[1];
        net.minecraft.world.entity.Mob[] guardianRef = new net.minecraft.world.entity.Mob[1];
        net.minecraft.core.BlockPos[] treasureChest = new net.minecraft.core.BlockPos[1];
        String[] statsBefore = new String[1];

        // Niveau de relance 2 pour le joueur : 2 relances pendant la run.
        com.example.roguelite.meta.MetaSavedData.get(overworld)
                .getOrCreate(player.getUUID()).setRerollLevel(2);

        helper.startSequence()
                .thenExecute(() -> {
                    manager.startRun(overworld, player);
                })
                .thenExecuteAfter(5, () -> {
                    // -- Départ : dans le donjon, inventaire vide, choix de classe --
                    helper.assertTrue(manager.isActive(), "run pas active");
                    // 5 ticks after start: run active, player in a run level, diamonds gone and a
                    // class choice waiting.
                    helper.assertTrue(com.example.roguelite.dungeon.DungeonDimension.isRunLevel(player.level()),
                            "joueur pas dans le donjon: " + player.level().dimension());
                    helper.assertTrue(player.getInventory().countItem(net.minecraft.world.item.Items.DIAMOND) == 0,
                            "inventaire pas vide en run");
                    helper.assertTrue(manager.isWaitingForClassChoice(), "pas de choix de classe");
                    // The player must stand on a solid block with air at feet and head height.
                    net.minecraft.core.BlockPos feet = player.blockPosition();
                    helper.assertTrue(dungeon.getBlockState(feet.below()).isSolid(), "pas de sol sous le joueur");
                    helper.assertTrue(dungeon.getBlockState(feet).isAir()
                                    && dungeon.getBlockState(feet.above()).isAir(), "joueur coince dans un bloc");
                    firstSpawnFloorY[0] = feet.getY() - 1;
                    helper.assertTrue(com.example.roguelite.dungeon.DungeonDimension.isRunLevel(mate.level()),
                            "coequipier pas dans le donjon");
                    // Both players pick class 0; the step 75 ticks later expects floor 1 to be
                    // running.
                    manager.handleClassPick(player, 0);
                    manager.handleClassPick(mate, 0);
                })
                .thenExecuteAfter(75, () -> {
                    // -- Étage 1 : généré, mobs spawnés à l'intérieur --
                    helper.assertTrue(manager.getCurrentFloor() == 1, "etage 1 pas lance: " + manager.getCurrentFloor());
                    // Floor 1 must have living mobs, all inside the layout, none in the spawn room
                    // and balanced across combat rooms; its map is then rendered.
                    helper.assertTrue(manager.getAliveMobCount() > 0, "aucun mob a l'etage 1");
                    checkMobsInside(helper, dungeon, manager);
                    checkBalance(helper, manager);
                    renderMap(dungeon, manager, player, new java.io.File(mapsDir, "etage_01.png"));

                    // Block under the floor-1 spawn point, which must be air once the next floor
                    // replaces this one.
                    oldSpawn[0] = net.minecraft.core.BlockPos.containing(manager.getLayout().spawnPoint()).below();
                    // Les deux joueurs vont tester une salle de combat peuplée qui a des portes.
                    DungeonLayout l = manager.getLayout();
                    // First populated room that is neither spawn nor exit and has doors;
                    // orElseThrow fails the test if none exists.
                    DungeonLayout.Room r = l.rooms.stream()
                            .filter(x -> !x.spawn && !x.exit && x.populated && !x.doors.isEmpty()).findFirst().orElseThrow();
                    testRoom[0] = r;
                    helper.assertTrue(!manager.isPortalOpen() && !manager.isWaitingForAugmentChoice(),
                            "etage fini trop tot");
                    // Le joueur et le coequipier entrent DANS la salle (pas dans les murs).
                    player.teleportTo(dungeon, r.cx + 0.5, l.baseY + 1, r.cz + 1.5, 0, 0);
                    // Both players go just south of the room centre, inside the room and clear of
                    // its walls.
                    mate.teleportTo(dungeon, r.cx + 1.5, l.baseY + 1, r.cz + 1.5, 0, 0);
                })
                // -- Entrer dans une salle referme les portes --
                .thenExecuteAfter(2, () -> {
                    // 2 ticks after entry the room must be locked and its first door block a room
                    // gate.
                    DungeonLayout.Room r = testRoom[0];
                    helper.assertTrue(r.locked, "la salle ne s'est pas verrouillee");
                    // La porte de la salle est fermée par une grille.
                    DungeonLayout.Door door = r.doors.get(0);
                    net.minecraft.core.BlockPos gate = door.blocks().get(0);
                    net.minecraft.world.level.block.state.BlockState gateState = dungeon.getBlockState(gate);
                    helper.assertTrue(gateState.is(com.example.roguelite.init.ModBlocks.ROOM_GATE.get()),
                            "pas de grille sur la porte " + gate);
                    // Le joueur est bien vu à l'intérieur.
                    helper.assertTrue(!com.example.roguelite.block.RoomGateBlock.isOutside(gateState, gate, player),
                            "joueur considere dehors");
                    // La grille bloque le joueur à l'intérieur et les entités non-joueur.
                    helper.assertTrue(!gateState.getCollisionShape(dungeon, gate,
                                    net.minecraft.world.phys.shapes.CollisionContext.of(player)).isEmpty(),
                            "la grille ne bloque pas le joueur a l'interieur");
                    // The door's inward direction, used to place a probe 1.5 blocks on the
                    // corridor side of the gate.
                    net.minecraft.core.Direction dir = door.inward();
                    // An item entity at the origin only serves as a non-player collision context.
                    net.minecraft.world.entity.item.ItemEntity outsider = new net.minecraft.world.entity.item.ItemEntity(
                            dungeon, 0, 0, 0, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.STONE));
                    // The gate must present a collision shape both to the player inside and to
                    // non-player entities.
                    helper.assertTrue(!gateState.getCollisionShape(dungeon, gate,
                                    net.minecraft.world.phys.shapes.CollisionContext.of(outsider)).isEmpty(),
                            "la grille ne bloque pas les entites non-joueur");
                    // Un joueur qui vient du couloir passe à travers la grille.
                    net.minecraft.world.phys.Vec3 outsidePos = net.minecraft.world.phys.Vec3.atCenterOf(gate)
                            .subtract(dir.getStepX() * 1.5, 0, dir.getStepZ() * 1.5);
                    // The player is moved briefly to the corridor side, where the gate must have
                    // no collision for them, then put back.
                    net.minecraft.world.phys.Vec3 inPos = player.position();
                    player.setPos(outsidePos.x, inPos.y, outsidePos.z);
                    helper.assertTrue(gateState.getCollisionShape(dungeon, gate,
                                    net.minecraft.world.phys.shapes.CollisionContext.of(player)).isEmpty(),
                            "la grille bloque un joueur venant du couloir");
                    player.setPos(inPos.x, inPos.y, inPos.z);
                    // Les mobs des autres salles ne ciblent personne.
                    for (net.minecraft.world.entity.Mob m : manager.getTrackedMobs()) {
                        // Mobs tracked to any other room must have no target.
                        Integer ri = manager.getMobRoom(m.getUUID());
                        if (ri != null && ri != r.index) {
                            helper.assertTrue(m.getTarget() == null, "un mob d'une autre salle cible un joueur");
                        }
                    }
                    // Un coéquipier à terre passe spectateur, et la run continue tant qu'un joueur est debout.
                    manager.downPlayer(dungeon, mate);
                    // Downing the mate switches them to spectator mode while the run stays active.
                    helper.assertTrue(com.example.roguelite.revive.ReviveManager.isDowned(mate)
                            && mate.gameMode.getGameModeForPlayer() == net.minecraft.world.level.GameType.SPECTATOR,
                            "coequipier pas a terre");
                    helper.assertTrue(manager.isActive(), "la run s'est arretee alors qu'un joueur est debout");
                    // On tue tous les mobs de la salle.
                    manager.debugKillRoom(dungeon, r.index);
                })
                .thenExecuteAfter(3, () -> {
                    // 3 ticks after debugKillRoom: cleared, unlocked, gate block back to air, mate
                    // revived in survival and standing inside the room.
                    DungeonLayout.Room r = testRoom[0];
                    helper.assertTrue(r.cleared && !r.locked, "salle pas nettoyee / toujours verrouillee");
                    helper.assertTrue(dungeon.getBlockState(r.doors.get(0).blocks().get(0)).isAir(),
                            "grille pas retiree");
                    // Le joueur à terre a été réanimé une fois la salle vidée.
                    helper.assertTrue(!com.example.roguelite.revive.ReviveManager.isDowned(mate)
                            && mate.gameMode.getGameModeForPlayer() == net.minecraft.world.level.GameType.SURVIVAL,
                            "coequipier pas reanime");
                    helper.assertTrue(r.containsXZ(mate.getX(), mate.getZ()),
                            "coequipier pas reanime dans sa salle");
                    // Une salle normale vidée ne termine pas l'étage.
                    helper.assertTrue(!manager.isWaitingForAugmentChoice(),
                            "une salle normale ne doit pas finir l'etage");
                    // La salle du portail a un seul gardien (mob nommé), qui ne brille pas encore.
                    DungeonLayout l = manager.getLayout();
                    // The exit room holds exactly one custom-named mob, the guardian, which must
                    // not glow yet.
                    long guardians = manager.getTrackedMobs().stream()
                            .filter(m -> Integer.valueOf(l.exitRoom.index).equals(manager.getMobRoom(m.getUUID()))
                                    && m.hasCustomName()).count();
                    helper.assertTrue(guardians == 1, "pas de gardien dans la salle du portail");
                    net.minecraft.world.entity.Mob guardian = manager.getTrackedMobs().stream()
                            .filter(m -> Integer.valueOf(l.exitRoom.index).equals(manager.getMobRoom(m.getUUID()))
                                    && m.hasCustomName()).findFirst().orElseThrow();
                    helper.assertTrue(!guardian.isCurrentlyGlowing(),
                            "le gardien brille avant qu'on entre");
                    guardianRef[0] = guardian;
                    // On entre : la salle se verrouille et le gardien brille.
                    DungeonLayout.Room e = l.exitRoom;
                    // Entering the exit room 2.5 blocks north of its centre must lock it and make
                    // the guardian glow.
                    player.teleportTo(dungeon, e.cx + 0.5, l.baseY + 1, e.cz - 2.5, 0, 0);
                })
                .thenExecuteAfter(2, () -> {
                    DungeonLayout l = manager.getLayout();
                    helper.assertTrue(l.exitRoom.locked, "salle du portail pas verrouillee");
                    helper.assertTrue(guardianRef[0].isCurrentlyGlowing(),
                            "le gardien ne brille pas une fois dans la salle");
                    // Clearing the exit room ends the floor: an augment choice must follow while
                    // other rooms keep their mobs.
                    manager.debugKillRoom(dungeon, l.exitRoom.index);
                })
                // -- Fin d'étage : choix d'augment --
                .thenExecuteAfter(3, () -> {
                    helper.assertTrue(manager.isWaitingForAugmentChoice(),
                            "pas de choix d'augment apres la salle du portail");
                    helper.assertTrue(manager.getAliveMobCount() > 0,
                            "les autres salles ne devraient pas etre videes");
                    // -- Relances --
                    helper.assertTrue(manager.getRerollsLeft(player) == 2,
                            "relances au debut : " + manager.getRerollsLeft(player));
                    // Reroll level 2 gives two rerolls; each must lower the count and replace the
                    // pending list, compared by reference. A third reroll leaves the count at 0
                    // with a choice still pending.
                    java.util.List<com.example.roguelite.augment.AugmentChoice> firstOffer =
                            com.example.roguelite.augment.AugmentManager.getPending(player);
                    manager.handleReroll(player);
                    helper.assertTrue(manager.getRerollsLeft(player) == 1, "la relance n'a pas ete decomptee");
                    helper.assertTrue(com.example.roguelite.augment.AugmentManager.getPending(player) != firstOffer,
                            "les choix n'ont pas change");
                    manager.handleReroll(player);
                    manager.handleReroll(player);
                    helper.assertTrue(manager.getRerollsLeft(player) == 0, "relance au-dela du stock");
                    helper.assertTrue(com.example.roguelite.augment.AugmentManager.hasPendingChoice(player),
                            "plus de choix apres relance");
                    // Chacun prend son augment (le 2e joueur ne doit pas être bloqué).
                    manager.handleAugmentPick(player, 0);
                    // Both players pick; the portal must be open 3 ticks later.
                    manager.handleAugmentPick(mate, 0);
                })
                .thenExecuteAfter(3, () -> {
                    helper.assertTrue(manager.isPortalOpen(), "portail pas ouvert");
                    // Every recorded portal block must be a dungeon portal block.
                    for (net.minecraft.core.BlockPos p : manager.getLayout().portalBlocks) {
                        helper.assertTrue(dungeon.getBlockState(p).is(com.example.roguelite.init.ModBlocks.DUNGEON_PORTAL.get()),
                                "bloc portail manquant en " + p);
                    }
                    // -- Entrer dans le portail : étage suivant dans l'autre emplacement --
                    net.minecraft.core.BlockPos portal = manager.getLayout().portalBlocks.get(4);
                    // The player is placed in the fifth portal block, and entityInside is called
                    // directly to use the portal.
                    player.teleportTo(dungeon, portal.getX() + 0.5, portal.getY(), portal.getZ() + 0.5, 0, 0);
                    dungeon.getBlockState(portal).entityInside(dungeon, portal, player);
                })
                .thenExecuteAfter(3, () -> {
                    // 3 ticks later: portal closed, layout in slot 1, player within 4 blocks of
                    // the new spawn and the old spawn block turned to air.
                    helper.assertTrue(!manager.isPortalOpen(), "toujours sur l'ancien etage");
                    helper.assertTrue(manager.getLayout().slot == 1, "le nouvel etage n'est pas dans l'autre emplacement");
                    // Le joueur est au départ du nouvel étage, et l'ancien étage est effacé.
                    helper.assertTrue(player.distanceToSqr(manager.getLayout().spawnPoint()) < 16,
                            "joueur pas au depart du nouvel etage");
                    helper.assertTrue(dungeon.getBlockState(oldSpawn[0]).isAir(), "ancien etage pas efface");
                })
                // -- Étage 2 --
                .thenExecuteAfter(70, () -> {
                    helper.assertTrue(manager.getCurrentFloor() == 2, "etage 2 pas lance: " + manager.getCurrentFloor());
                    helper.assertTrue(manager.getAliveMobCount() > 0, "aucun mob a l'etage 2");
                    checkMobsInside(helper, dungeon, manager);
                    checkBalance(helper, manager);
                    renderMap(dungeon, manager, player, new java.io.File(mapsDir, "etage_02.png"));
                    // On force une salle au trésor pour l'étage 6.
                    manager.debugForceTreasure();
                    // A treasure room is forced before jumping to floor 6.
                    manager.debugJumpToFloor(dungeon, 6);
                })
                // -- Étage 6 : salle au trésor --
                .thenExecuteAfter(75, () -> {
                    helper.assertTrue(manager.getCurrentFloor() == 6, "etage 6 pas lance");
                    checkBalance(helper, manager);
                    renderMap(dungeon, manager, player, new java.io.File(mapsDir, "etage_06.png"));
                    // La salle du trésor est dans le donjon et n'a pas de mob.
                    DungeonLayout l = manager.getLayout();
                    // The forced treasure room must exist, be neither spawn nor exit, hold no
                    // tracked mob and have a closed rune chest at its centre.
                    DungeonLayout.Room t = l.rooms.stream().filter(r -> r.treasure).findFirst().orElse(null);
                    helper.assertTrue(t != null, "pas de salle au tresor alors qu'elle est forcee");
                    helper.assertTrue(!t.spawn && !t.exit, "le tresor est dans la salle de depart ou du portail");
                    for (net.minecraft.world.entity.Mob m : manager.getTrackedMobs()) {
                        helper.assertTrue(!Integer.valueOf(t.index).equals(manager.getMobRoom(m.getUUID())),
                                "un mob dans la salle au tresor");
                    }
                    net.minecraft.core.BlockPos chest = new net.minecraft.core.BlockPos(t.cx, l.baseY + 1, t.cz);
                    net.minecraft.world.level.block.state.BlockState cs = dungeon.getBlockState(chest);
                    helper.assertTrue(cs.is(com.example.roguelite.init.ModBlocks.RUNE_CHEST.get())
                            && !cs.getValue(com.example.roguelite.block.RuneChestBlock.OPEN),
                            "pas de coffre ferme au centre de la salle au tresor");
                    treasureChest[0] = chest;
                    // Stats snapshot before opening, used to detect when the reward arrives.
                    statsBefore[0] = snapshot(player);
                    // -- Le joueur ouvre le coffre --
                    player.teleportTo(dungeon, t.cx + 0.5, l.baseY + 1, t.cz + 2.5, 180, 0);
                    // useWithoutItem on the chest's state, like a click on its south face from 2
                    // blocks south.
                    cs.useWithoutItem(dungeon, player, new net.minecraft.world.phys.BlockHitResult(
                            net.minecraft.world.phys.Vec3.atCenterOf(chest), net.minecraft.core.Direction.SOUTH,
                            chest, false));
                })
                .thenExecuteAfter(30, () -> {
                    // -- L'animation tourne, la récompense n'est pas encore donnée --
                    net.minecraft.core.BlockPos chest = treasureChest[0];
                    // 30 ticks after opening: chest OPEN, exactly one named item entity above it,
                    // and no reward yet unless an augment choice is already waiting.
                    helper.assertTrue(dungeon.getBlockState(chest)
                            .getValue(com.example.roguelite.block.RuneChestBlock.OPEN), "coffre pas ouvert");
                    java.util.List<net.minecraft.world.entity.item.ItemEntity> shown = dungeon.getEntitiesOfClass(
                            net.minecraft.world.entity.item.ItemEntity.class,
                            new net.minecraft.world.phys.AABB(chest).inflate(1, 3, 1));
                    helper.assertTrue(shown.size() == 1 && shown.get(0).hasCustomName(),
                            "pas d'objet anime au-dessus du coffre");
                    // Read as waiting || (same stats && no bonus augment).
                    helper.assertTrue(manager.isWaitingForAugmentChoice()
                                    || statsBefore[0].equals(snapshot(player)) && !manager.hasBonusAugment(player),
                            "la recompense est donnee avant la fin de l'animation : "
                                    + statsBefore[0] + " -> " + snapshot(player)
                                    + " bonus=" + manager.hasBonusAugment(player));
                })
                .thenExecuteAfter(35, () -> {
                    // -- La récompense est arrivée --
                    boolean changed = !statsBefore[0].equals(snapshot(player))
                            || manager.hasBonusAugment(player);
                    // 65 ticks after opening, the stats must have changed or a bonus augment be
                    // pending.
                    helper.assertTrue(changed, "aucune recompense apres l'ouverture du coffre : "
                            + statsBefore[0] + " -> " + snapshot(player));
                    LOG.info("[roguelite-test] Coffre OK : {} -> {} (augment bonus : {})",
                            statsBefore[0], snapshot(player), manager.hasBonusAugment(player));
                    // Si le coffre n'a pas donné d'augment bonus, on en propose un pour tester ce choix.
                    if (!manager.hasBonusAugment(player)) {
                        // When the chest gave no bonus augment one is offered directly, so the
                        // bonus pick below always runs.
                        manager.offerBonusAugment(player);
                    }
                    helper.assertTrue(manager.hasBonusAugment(player), "augment bonus refuse");
                    // Picking the bonus augment must not open the portal or start the floor-end
                    // choice.
                    manager.handleAugmentPick(player, 0);
                    helper.assertTrue(!manager.hasBonusAugment(player) && !manager.isPortalOpen()
                            && !manager.isWaitingForAugmentChoice(),
                            "l'augment bonus a fait avancer l'etage");
                    // Le coffre ouvert ne peut pas être rouvert.
                    net.minecraft.world.level.block.state.BlockState cs =
                            dungeon.getBlockState(treasureChest[0]);
                    // A second use on the opened chest must return PASS.
                    helper.assertTrue(cs.useWithoutItem(dungeon, player, new net.minecraft.world.phys.BlockHitResult(
                            net.minecraft.world.phys.Vec3.atCenterOf(treasureChest[0]),
                            net.minecraft.core.Direction.SOUTH, treasureChest[0], false))
                            == net.minecraft.world.InteractionResult.PASS, "le coffre peut etre rouvert");
                })
                .thenExecuteAfter(90, () -> {
                    // -- L'objet affiché au-dessus du coffre a disparu --
                    java.util.List<net.minecraft.world.entity.item.ItemEntity> shown = dungeon.getEntitiesOfClass(
                            net.minecraft.world.entity.item.ItemEntity.class,
                            new net.minecraft.world.phys.AABB(treasureChest[0]).inflate(1, 3, 1));
                    // 90 ticks later the displayed item is gone; the run then jumps to floor 10.
                    helper.assertTrue(shown.isEmpty(), "l'objet du coffre n'a pas disparu");
                    manager.debugJumpToFloor(dungeon, 10);
                })
                // -- Étage 10 : boss --
                .thenExecuteAfter(75, () -> {
                    helper.assertTrue(manager.getCurrentFloor() == 10, "etage 10 pas lance");
                    helper.assertTrue(manager.getLayout().exitRoom.boss, "pas d'arene de boss a l'etage 10");
                    // Floor 10: a boss arena exit, at least one mob tagged as giant boss, and a
                    // Golem with at least 200 max HP.
                    long giants = mobs(dungeon, manager).stream()
                            .filter(m -> m.getTags().contains("roguelite_giant_boss")).count();
                    helper.assertTrue(giants >= 1, "aucun Geant a l'etage 10");
                    checkMobsInside(helper, dungeon, manager);
                    renderMap(dungeon, manager, player, new java.io.File(mapsDir, "etage_10_boss.png"));
                    // Le boss de l'étage 10 est le Golem Runique.
                    RuneGolemEntity golem =
                            mobs(dungeon, manager).stream()
                                    .filter(m -> m instanceof RuneGolemEntity).map(m -> (RuneGolemEntity) m)
                                    .findFirst().orElse(null);
                    helper.assertTrue(golem != null, "le boss n'est pas un Golem Runique");
                    helper.assertTrue(golem.getMaxHealth() >= 200, "PV du boss trop bas: " + golem.getMaxHealth());
                    // Minions spawned so far; phase 2 must add at least three on top of this
                    // count.
                    mobCountBeforeRage[0] = manager.getBossMinionsSpawned();
                    // On descend le boss à 40 % PV pour déclencher la phase 2.
                    golem.setHealth(golem.getMaxHealth() * 0.4f);
                    golemRef[0] = golem;
                })
                // Les sbires de phase 2 n'arrivent pas tout de suite : on attend.
                .thenWaitUntil(() -> helper.assertTrue(
                        manager.getBossMinionsSpawned() - mobCountBeforeRage[0] >= 3,
                        "sbires de phase 2 pas encore invoques"))
                .thenExecute(() -> {
                    // The Golem must still be alive and enraged once the minions have arrived.
                    RuneGolemEntity golem = golemRef[0];
                    helper.assertTrue(golem.isAlive(), "le boss est mort tout seul");
                    helper.assertTrue(golem.isEnraged(), "le boss n'est pas passe en phase 2");
                    int summoned = manager.getBossMinionsSpawned() - mobCountBeforeRage[0];
                    helper.assertTrue(summoned >= 3, "sbires de phase 2 manquants (" + summoned + ")");
                    LOG.info("[roguelite-test] Boss OK : phase 2 + {} sbires", summoned);
                    // Killing everything may first open an artifact choice, resolved for both
                    // players, and then an augment choice.
                    manager.debugKillAll(dungeon);
                })
                // La mort du boss peut ouvrir un choix d'artefact, puis vient le choix d'augment.
                .thenExecuteAfter(3, () -> {
                    if (manager.isWaitingForArtifactChoice()) {
                        manager.handleArtifactPick(player, 0);
                        manager.handleArtifactPick(mate, 0);
                    }
                })
                .thenExecuteAfter(2, () -> {
                    helper.assertTrue(manager.isWaitingForAugmentChoice(), "pas de choix d'augment a l'etage 10");
                    manager.handleAugmentPick(player, 0);
                    manager.handleAugmentPick(mate, 0);
                })
                // -- Étage 20 : thème Fournaise + boss des Braises --
                .thenExecuteAfter(2, () -> {
                    // After both augment picks the boss floor's portal must be open.
                    helper.assertTrue(manager.isPortalOpen(), "portail du boss pas ouvert");
                    manager.debugJumpToFloor(dungeon, 20);
                })
                .thenExecuteAfter(75, () -> {
                    helper.assertTrue(manager.getLayout().theme == com.example.roguelite.dungeon.DungeonTheme.FOURNAISE,
                            "theme etage 20");
                    // Floor 20: Fournaise theme and exactly one Ember Lord.
                    long ember = mobs(dungeon, manager).stream()
                            .filter(m -> m instanceof com.example.roguelite.entity.boss.EmberLordEntity).count();
                    helper.assertTrue(ember == 1, "Seigneur des Braises absent a l'etage 20 (" + ember + ")");
                    checkMobsInside(helper, dungeon, manager);
                    renderMap(dungeon, manager, player, new java.io.File(mapsDir, "etage_20_boss.png"));
                    manager.debugJumpToFloor(dungeon, 30);
                })
                // -- Étage 30 : thème Abysses + l'Horreur aux tentacules --
                .thenExecuteAfter(75, () -> {
                    helper.assertTrue(manager.getLayout().theme == com.example.roguelite.dungeon.DungeonTheme.ABYSSES,
                            "theme etage 30");
                    // Floor 30: the Horror stands within 1 block of the exit centre's X and 6.5 ±
                    // 1 blocks from it along Z, on either side.
                    DungeonLayout.Room exit = manager.getLayout().exitRoom;
                    net.minecraft.world.entity.Mob horror = mobs(dungeon, manager).stream()
                            .filter(m -> m instanceof com.example.roguelite.entity.boss.AbyssHorrorEntity)
                            .findFirst().orElse(null);
                    helper.assertTrue(horror != null, "Horreur des Abysses absente a l'etage 30");
                    // Devant le portail : centrée en X, à 6,5 blocs du centre de la salle en Z.
                    helper.assertTrue(Math.abs(horror.getX() - (exit.cx + 0.5)) < 1.0
                            && Math.abs(Math.abs(horror.getZ() - (exit.cz + 0.5)) - 6.5) < 1.0,
                            "l'Horreur n'est pas devant le portail : " + horror.position());
                    checkMobsInside(helper, dungeon, manager);
                    manager.debugJumpToFloor(dungeon, 31);
                })
                // -- Étage 31 : thème Temple --
                .thenExecuteAfter(75, () -> {
                    // Floor 31 starts the Temple band; the run is stopped here.
                    helper.assertTrue(manager.getLayout().theme == com.example.roguelite.dungeon.DungeonTheme.TEMPLE,
                            "theme etage 31");
                    renderMap(dungeon, manager, player, new java.io.File(mapsDir, "etage_31.png"));
                    manager.stopRun(dungeon);
                })
                // -- Retour à l'overworld --
                .thenExecuteAfter(5, () -> {
                    // 5 ticks after stopRun: inactive, no layout, both players within 2 blocks of
                    // home and the seven diamonds returned.
                    helper.assertTrue(!manager.isActive(), "run toujours active");
                    helper.assertTrue(manager.getLayout() == null, "etage pas efface apres la run");
                    helper.assertTrue(player.position().distanceToSqr(home) < 4, "joueur pas a sa position d'origine");
                    helper.assertTrue(player.getInventory().countItem(net.minecraft.world.item.Items.DIAMOND) == 7,
                            "inventaire pas rendu");
                    // Le coéquipier est rentré lui aussi.
                    helper.assertTrue(mate.position().distanceToSqr(mateHome) < 4,
                            "coequipier pas rentre: " + mate.position() + " vs " + mateHome);
                    LOG.info("[roguelite-test] Run complete OK, cartes dans {}", mapsDir);
                })
                .thenSucceed();
    }

    private static List<net.minecraft.world.entity.Mob> mobs(net.minecraft.server.level.ServerLevel level,
                                                             com.example.roguelite.wave.WaveManager manager) {
        // Returns the WaveManager's tracked mob list as it is.
        return manager.getTrackedMobs();
    }

    /**
     * Chaque salle de combat a la même part ± 1 de mobs, les bébés zombies ont
     * une vitesse plafonnée, et les élites ne brillent que salle verrouillée.
     */
    private static void checkBalance(GameTestHelper helper, com.example.roguelite.wave.WaveManager manager) {
        // Each combat room starts at 0, so a room with no mob still takes part in the min and max.
        DungeonLayout l = manager.getLayout();
        java.util.Map<Integer, Integer> counts = new java.util.HashMap<>();
        for (DungeonLayout.Room r : l.rooms) {
            if (!r.spawn && !r.exit && !r.isSpecial()) {
                counts.put(r.index, 0);
            }
        }
        // Mobs with no room or in a non-combat room are not counted, but still go through the
        // speed and glow checks.
        for (net.minecraft.world.entity.Mob m : manager.getTrackedMobs()) {
            Integer ri = manager.getMobRoom(m.getUUID());
            if (ri != null && counts.containsKey(ri)) {
                counts.merge(ri, 1, Integer::sum);
            }
            // Les bébés zombies sont rapides : leur vitesse doit rester plafonnée.
            if (m.isBaby()) {
                double speed = m.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
                // Un bébé élite rapide a une limite plus haute.
                double cap = EliteAffixes.has(m, EliteAffix.SWIFT)
                        ? 0.405 : 0.3;
                helper.assertTrue(speed <= cap + 1.0e-6, "bebe zombie trop rapide : " + speed);
            }
            // Une élite ne brille que si sa salle est verrouillée.
            if (com.example.roguelite.entity.WaveMobFactory.isElite(m)) {
                Integer r = manager.getMobRoom(m.getUUID());
                // An elite may glow only while its room is locked; elites with no room are
                // skipped.
                helper.assertTrue(r == null || l.rooms.get(r).locked || !m.isCurrentlyGlowing(),
                        "elite en surbrillance alors que personne n'est dans sa salle");
            }
        }
        // All combat rooms must hold counts within 1 of each other: 4 and 5 pass, 3 and 5 fail.
        if (!counts.isEmpty()) {
            int min = java.util.Collections.min(counts.values());
            int max = java.util.Collections.max(counts.values());
            helper.assertTrue(max - min <= 1, "salles desequilibrees : " + counts);
        }
    }

    /** Résumé des stats de run, des pièces et du nombre d'artefacts du joueur. */
    private static String snapshot(net.minecraft.server.level.ServerPlayer p) {
        // Locale.ROOT keeps a dot as decimal separator whatever the default locale, so snapshots
        // compare reliably by string equality.
        com.example.roguelite.combat.RunPlayerStats s =
                com.example.roguelite.combat.RunPlayerStatsManager.get(p);
        com.example.roguelite.meta.PlayerMeta meta = com.example.roguelite.meta.MetaSavedData
                .get(p.serverLevel()).getOrCreate(p.getUUID());
        return String.format(java.util.Locale.ROOT,
                "ad=%.1f hp=%.1f ar=%.1f crit=%.1f as=%.2f mv=%.1f ls=%.1f luck=%.1f regen=%d shield=%d coins=%d arts=%d",
                s.getBonusAttackDamage(), s.getBonusMaxHealth(), s.getBonusArmor(), s.getRawCritChance(),
                s.getAttackSpeedBonus(), s.getMoveSpeedBonus(), s.getLifestealPercent(), s.getLuck(),
                s.getRegenHalfHeartsPerMinute(), s.getTemporaryShield(),
                meta.getCoins(), com.example.roguelite.artifact.ArtifactManager.getOwned(p).size());
    }

    private static void checkMobsInside(GameTestHelper helper,
                                        net.minecraft.server.level.ServerLevel level,
                                        com.example.roguelite.wave.WaveManager manager) {
        DungeonLayout layout = manager.getLayout();
        // Every tracked mob's block must be inside the layout and outside the spawn room's outer
        // box.
        for (net.minecraft.world.entity.Mob m : mobs(level, manager)) {
            net.minecraft.core.BlockPos p = m.blockPosition();
            helper.assertTrue(layout.isInside(p), "mob hors du donjon en " + p);
            helper.assertTrue(!layout.spawnRoom.outer(layout.baseY).isInside(p),
                    "mob dans la salle de depart en " + p);
        }
    }

    /** Rend la carte de l'étage dans le PNG donné ; un échec est seulement journalisé. */
    private static void renderMap(net.minecraft.server.level.ServerLevel level,
                                  com.example.roguelite.wave.WaveManager manager,
                                  net.minecraft.server.level.ServerPlayer player,
                                  java.io.File out) {
        // Any exception is logged and swallowed, so a map that cannot be written never fails the
        // run.
        try {
            DungeonMapRenderer.render(level, manager.getLayout(), mobs(level, manager), java.util.List.of(player), out);
            LOG.info("[roguelite-test] carte ecrite : {}", out.getAbsolutePath());
        } catch (Exception e) {
            LOG.error("[roguelite-test] impossible d'ecrire la carte", e);
        }
    }
}
