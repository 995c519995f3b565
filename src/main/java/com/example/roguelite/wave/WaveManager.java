/*
 * Drives one dungeon run per ServerLevel, from team setup to defeat. startRun plans and builds the
 * first floor, stashes each player's return data and opens class selection. tick then walks
 * through the phases held in WaveState: class choice, the floor intro countdown, room combat,
 * artifact or augment choice, and finally the open portal. Spawned mobs are kept in trackedMobs
 * with their room index in mobRoom; tickRooms locks a room when a player enters and opens it when
 * its count reaches zero, and a cleared exit room starts the end-of-floor choices. The pick
 * handlers release a waiting phase only once every run player has chosen, advanceFloor builds the
 * next floor in the other of two slots, and stopRun or a team wipe tears the whole run down.
 */
package com.example.roguelite.wave;

import com.example.roguelite.artifact.ArtifactData;
import com.example.roguelite.artifact.ArtifactManager;
import com.example.roguelite.artifact.ArtifactPools;
import com.example.roguelite.artifact.ArtifactType;
import com.example.roguelite.augment.AugmentChoice;
import com.example.roguelite.augment.AugmentManager;
import com.example.roguelite.augment.AugmentPools;
import com.example.roguelite.augment.AugmentRarity;
import com.example.roguelite.combat.ComboTracker;
import com.example.roguelite.combat.FireSwordManager;
import com.example.roguelite.combat.PoisonManager;
import com.example.roguelite.combat.RunClassManager;
import com.example.roguelite.combat.RunClassType;
import com.example.roguelite.combat.RunPlayerStats;
import com.example.roguelite.combat.RunPlayerStatsManager;
import com.example.roguelite.coop.CoopManager;
import com.example.roguelite.dungeon.DungeonDimension;
import com.example.roguelite.dungeon.DungeonEvents;
import com.example.roguelite.dungeon.DungeonGenerator;
import com.example.roguelite.dungeon.DungeonLayout;
import com.example.roguelite.dungeon.RunReturnData;
import com.example.roguelite.dungeon.SpecialRoom;
import com.example.roguelite.dungeon.SpecialRooms;
import com.example.roguelite.dungeon.TreasureChests;
import com.example.roguelite.entity.EliteAffix;
import com.example.roguelite.entity.EliteAffixes;
import com.example.roguelite.entity.WaveMobFactory;
import com.example.roguelite.entity.WaveMobRole;
import com.example.roguelite.entity.WaveWaveComposer;
import com.example.roguelite.entity.boss.AbyssHorrorEntity;
import com.example.roguelite.entity.boss.Telegraphs;
import com.example.roguelite.event.RunCombatProcEvents;
import com.example.roguelite.event.RunDownedEvents;
import com.example.roguelite.event.RunPlayerStatEvents;
import com.example.roguelite.init.ModBlocks;
import com.example.roguelite.init.ModItems;
import com.example.roguelite.meta.MetaEvents;
import com.example.roguelite.meta.MetaSavedData;
import com.example.roguelite.meta.PlayerMeta;
import com.example.roguelite.network.ModNetwork;
import com.example.roguelite.network.S2CDungeonMapPayload;
import com.example.roguelite.network.S2COpenArtifactScreenPayload;
import com.example.roguelite.network.S2COpenAugmentScreenPayload;
import com.example.roguelite.network.S2COpenClassSelectionPayload;
import com.example.roguelite.network.S2COpenRunEndScreenPayload;
import com.example.roguelite.revive.ReviveManager;
import com.example.roguelite.run.RunStatsTracker;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;

/**
 * Instances come only from get, since the constructor is private, so each level has at most one
 * manager held in INSTANCES.
 */
public class WaveManager {

    /**
     * Every mob spawned here carries this tag. isWaveMob tests the tag, not trackedMobs, so a
     * tagged mob still counts as a wave mob after it has dropped out of tracking.
     */
    public static final String WAVE_MOB_TAG = "roguelite_wave_mob";

    /**
     * Weak keys let a level's manager be collected once nothing else holds that ServerLevel; no
     * explicit removal is done.
     */
    private static final Map<ServerLevel, WaveManager> INSTANCES = new WeakHashMap<>();

    /**
     * Created lazily on first use. startRun on a non-run level forwards to the dungeon level's own
     * instance, so run state always lives on the dungeon level's manager.
     */
    public static WaveManager get(ServerLevel level) {
        return INSTANCES.computeIfAbsent(level, l -> new WaveManager());
    }

    /**
     * Used when a mob has no known room, both for mob targeting and for boss targets; it is
     * compared squared, as 18 * 18 = 324 against distanceToSqr.
     */
    private static final double AGGRO_RANGE = 18.0D;
    /** Pause de preparation au debut d'un etage. */
    private static final int FLOOR_INTRO_TICKS = 60;
    /** Delai avant d'afficher un ecran. */
    private static final int SCREEN_DELAY_TICKS = 30;
    /** Budget de monstres des salles de combat. */
    private static final double DUNGEON_BUDGET_MULT = 1.5D;
    /** Budget de monstres de la salle de sortie. */
    private static final double EXIT_BUDGET_MULT = 0.6D;
    /** Part de vie max rendue a chaque nouvel etage (avant ascension). */
    private static final float FLOOR_HEAL_RATIO = 0.3F;

    private final WaveState state = new WaveState();
    /**
     * Maps a mob UUID to the last Mob reference seen for it, refreshed by cleanupTrackedMobs each
     * tick. aliveWaveMobs is the keySet view of this map, so clearing or removing through either
     * one changes both; mobRoom is a separate map and must be cleared on its own.
     */
    private final Map<UUID, Mob> trackedMobs = new HashMap<>();
    /** Vue sur les mobs suivis. */
    private final Set<UUID> aliveWaveMobs = trackedMobs.keySet();
    /** Mob -> index de sa salle. */
    private final Map<UUID, Integer> mobRoom = new HashMap<>();
    /**
     * Holds the natural-regeneration game rule as it was before the run, captured by
     * disableNaturalRegeneration and written back by restoreNaturalRegeneration.
     */
    private boolean previousNaturalRegeneration = true;

    /** Salles de l'etage courant. */
    private DungeonLayout layout;
    /** Composition prevue des salles de combat. */
    private List<WaveMobRole> plannedCombat;
    /** Composition prevue de la salle de sortie. */
    private List<WaveMobRole> plannedExit;
    /** Joueurs ayant recu un choix supplementaire d'augment. */
    private final Set<UUID> bonusAugment = new HashSet<>();
    /** Joueurs ayant recu un choix supplementaire d'artefact. */
    private final Set<UUID> bonusArtifact = new HashSet<>();
    /** Relances d'augment restantes, par joueur. */
    private final Map<UUID, Integer> rerollsLeft = new HashMap<>();
    /** Rarete minimale de l'offre d'augment en cours, par joueur. */
    private final Map<UUID, AugmentRarity> offerRarity = new HashMap<>();

    /**
     * Players never seeded by startRun read as 0 rerolls, so handleReroll does nothing for them.
     */
    public int getRerollsLeft(ServerPlayer p) {
        return rerollsLeft.getOrDefault(p.getUUID(), 0);
    }

    /** Relance l'offre d'augment en cours d'un joueur, s'il lui reste des relances. */
    public void handleReroll(ServerPlayer player) {
        // A reroll is only honoured while a run is active and the player still has an unanswered
        // augment offer.
        if (!state.active || !AugmentManager.hasPendingChoice(player)) return;
        int left = getRerollsLeft(player);
        if (left <= 0) return;
        // The counter is spent before the new roll, so the payload below reports the count that is
        // left after this reroll.
        rerollsLeft.put(player.getUUID(), left - 1);
        // Rerolls keep the minimum rarity of the offer being replaced: COMMON after a floor offer,
        // or the rarity that offerBonusAugment stored for a bonus offer.
        AugmentRarity rarity = offerRarity.getOrDefault(player.getUUID(), AugmentRarity.COMMON);
        List<AugmentChoice> choices = AugmentPools.roll3(player.serverLevel().random,
                RunPlayerStatsManager.get(player), player, rarity);
        // The new three choices replace the pending ones through AugmentManager.offer, so the
        // earlier offer can no longer be picked.
        AugmentManager.offer(player, choices);
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN,
                SoundSource.PLAYERS, 1f, 1f);
        ModNetwork.send(player, new S2COpenAugmentScreenPayload(choices, left - 1));
    }

    /**
     * Special rooms requested for the next planned floor. planFloor clears this set after every
     * plan, whether or not the floor is a boss floor, where no specials are placed.
     */
    private final Set<SpecialRoom> forcedSpecials = EnumSet.noneOf(SpecialRoom.class);
    /** Curses actives -> etages restants. */
    private final Map<SpecialRooms.Curse, Integer> curses = new EnumMap<>(SpecialRooms.Curse.class);
    /** Fragile : vie max retiree, par joueur. */
    private final Map<UUID, Double> fragileHp = new HashMap<>();
    /** Vagues d'une salle de defi. */
    private static final int CHALLENGE_WAVES = 3;

    /** Difficulte d'ascension : monte de 1 a chaque palier de boss vaincu. */
    private int ascension;

    public int getAscension() { return ascension; }

    /**
     * Negative values are clamped to 0, since ascension feeds multipliers such as 1 + 0.15 *
     * ascension that assume it is not negative.
     */
    public void debugSetAscension(int value) { ascension = Math.max(0, value); }

    /**
     * Called when the exit room of a boss floor is cleared, before the augment phase, so the
     * rewards and difficulty computed afterwards already use the raised level.
     */
    private void ascend(ServerLevel level) {
        ascension++;
        for (ServerPlayer p : getRunPlayers(level)) {
            p.connection.send(new ClientboundSetTitlesAnimationPacket(10, 60, 20));
            p.connection.send(new ClientboundSetTitleTextPacket(
                    Component.translatable("gui.roguelite.ascension_title", ascension)
                            .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD)));
            p.connection.send(new ClientboundSetSubtitleTextPacket(
                    Component.translatable("gui.roguelite.ascension_sub")
                            .withStyle(ChatFormatting.GRAY)));
            // The chat numbers use the same factors as the code: 15 per level matches the 0.15
            // step in getTeamDifficultyMultiplier, and 25 per level matches the 25 percent step in
            // computePlayerReward; at ascension 2 they show 30 and 50.
            p.sendSystemMessage(Component.translatable("gui.roguelite.ascension_chat",
                            ascension, 15 * ascension, 25 * ascension)
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        // The sound plays at the first run player's position, or at the world origin when no run
        // player is found in this level.
        level.playSound(null, BlockPos.containing(getRunPlayers(level).isEmpty() ? Vec3.ZERO
                        : getRunPlayers(level).get(0).position()),
                SoundEvents.END_PORTAL_SPAWN, SoundSource.PLAYERS, 0.6f, 1.4f);
    }

    public void debugForceTreasure() {
        debugForceSpecial(SpecialRoom.TREASURE);
    }

    public void debugForceSpecial(SpecialRoom room) {
        forcedSpecials.add(room);
    }

    public boolean hasCurse(SpecialRooms.Curse c) { return curses.containsKey(c); }

    /**
     * FRAGILE removes health only when it is not already active. Each current run player loses a
     * quarter of their present max health, for example 5 of 20, and that amount is kept in
     * fragileHp so it can be returned on expiry. Players who join after this call are not
     * affected.
     */
    public void addCurse(ServerLevel level, SpecialRooms.Curse c) {
        if (c == SpecialRooms.Curse.FRAGILE && !curses.containsKey(c)) {
            for (ServerPlayer p : getRunPlayers(level)) {
                double loss = p.getMaxHealth() * 0.25D;
                fragileHp.put(p.getUUID(), loss);
                RunPlayerStatsManager.get(p).addMaxHealth(-loss);
            }
        }
        // Re-adding any curse, FRAGILE included, resets its countdown to CURSE_FLOORS without
        // applying the health loss a second time.
        curses.put(c, SpecialRooms.CURSE_FLOORS);
    }

    /** Decompte les curses a chaque nouvel etage et retire les expirees. */
    private void tickCursesOnNewFloor(ServerLevel level) {
        // An explicit iterator lets expired curses be removed while the map is being walked.
        for (Iterator<Map.Entry<SpecialRooms.Curse, Integer>> it = curses.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<SpecialRooms.Curse, Integer> e = it.next();
            // Each floor change takes one from the counter, so a curse stored with N ends on the
            // Nth floor change: it lasts for the rest of the current floor and the N - 1 floors
            // after it.
            int left = e.getValue() - 1;
            if (left > 0) {
                e.setValue(left);
            } else {
                if (e.getKey() == SpecialRooms.Curse.FRAGILE) {
                    for (ServerPlayer p : getRunPlayers(level)) {
                        // remove returns null for players who had no stored loss, such as those
                        // who joined the run after the curse, and they get nothing back.
                        Double back = fragileHp.remove(p.getUUID());
                        if (back != null) RunPlayerStatsManager.get(p).addMaxHealth(back);
                    }
                }
                // One lifted message is sent per expired curse, so two curses ending together send
                // two messages.
                for (ServerPlayer p : getRunPlayers(level))
                    p.sendSystemMessage(Component.translatable("gui.roguelite.curse_lifted")
                            .withStyle(ChatFormatting.GREEN));
                it.remove();
            }
        }
    }

    /**
     * A single bar is shared by all run players; syncPlayers keeps its viewer list equal to the
     * run players and updateBossBar sets its name, colour and progress for the current phase.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(
            Component.translatable("gui.roguelite.wave"),
            BossEvent.BossBarColor.RED,
            BossEvent.BossBarOverlay.PROGRESS
    );

    /** Nombre de sbires invoques par les boss. */
    private int bossMinionsSpawned;

    /**
     * The bar stays hidden until startRun shows it, and stopRun hides it again.
     */
    private WaveManager() {
        this.bossBar.setVisible(false);
    }

    public boolean isActive() {
        return this.state.active;
    }

    public boolean isWaitingForAugmentChoice() {
        return this.state.waitingForAugmentChoice;
    }

    public boolean isWaitingForArtifactChoice() {
        return this.state.waitingForArtifactChoice;
    }

    public boolean isWaitingForClassChoice() {
        return this.state.waitingForClassChoice;
    }

    /**
     * Checks the tag rather than trackedMobs, so mobs spawned by other code with WAVE_MOB_TAG also
     * count.
     */
    public boolean isWaveMob(Entity entity) {
        return entity.getTags().contains(WAVE_MOB_TAG);
    }

    /**
     * currentWave only goes up in startNextWave, at the end of the intro countdown, so during a
     * floor's intro this still returns the previous floor number.
     */
    public int getCurrentFloor() {
        return this.state.currentWave;
    }

    public DungeonLayout getLayout() {
        return this.layout;
    }

    public boolean isPortalOpen() {
        return this.portalOpen;
    }

    /**
     * Counts every tracked mob, boss minions, summoner spawns and mobs added by trackExtraWaveMob
     * included, not only the planned wave.
     */
    public int getAliveMobCount() {
        return this.aliveWaveMobs.size();
    }

    /**
     * Returns an immutable snapshot, so callers cannot change the tracking map through it.
     */
    public List<Mob> getTrackedMobs() {
        return List.copyOf(this.trackedMobs.values());
    }

    public void startRun(ServerLevel level, ServerPlayer leader) {
        // Runs only take place in the dungeon dimension; from any other level the call is passed
        // to the dungeon level's own manager, or refused with a message when that level is
        // missing.
        if (!DungeonDimension.isRunLevel(level)) {
            ServerLevel dungeon = DungeonDimension.get(level.getServer());
            if (dungeon == null) {
                leader.sendSystemMessage(Component.translatable("gui.roguelite.dungeon_missing")
                        .withStyle(ChatFormatting.RED));
                return;
            }
            get(dungeon).startRun(dungeon, leader);
            return;
        }
        // Ends any run this instance still holds, using its old leader, so the previous team is
        // sent home and its mobs and floor are removed before the new state is written.
        stopRun(level);
        // The team is copied now because getRunPlayers cannot see these players until the leader
        // is standing in this level.
        List<ServerPlayer> team = CoopManager.isInCoop(leader)
                ? List.copyOf(CoopManager.getTeamPlayers(leader)) : List.of(leader);
        RunReturnData returnData = RunReturnData.get(level.getServer());
        for (ServerPlayer p : team) {
            returnData.stash(p);
            RunStatsTracker.start(p);
            // The starting reroll count equals the player's persistent reroll level.
            rerollsLeft.put(p.getUUID(),
                    MetaSavedData.get(level).getOrCreate(p.getUUID()).getRerollLevel());
        }

        state.active = true;
        state.currentWave = 0;
        state.intermissionTicks = 0;
        state.spawnCooldownTicks = 0;
        state.totalToSpawn = 0;
        state.alreadySpawned = 0;
        state.waitingForAugmentChoice = false;
        state.waitingForClassChoice = false;
        state.leaderUuid = leader.getUUID();

        ascension = 0;
        portalOpen = false;
        nextFloorRequested = false;

        // Deux slots alternes (0/1) : l'etage suivant est construit dans l'autre slot.
        DungeonGenerator.clearSlot(level, 0);
        // Both alternating slots are wiped so nothing from an earlier run remains; the first floor
        // is always planned in slot 0, and advanceFloor then alternates 1, 0, 1.
        DungeonGenerator.clearSlot(level, 1);
        // planFloor also fills plannedCombat and plannedExit, which startNextWave uses once and
        // then clears.
        layout = planFloor(level, 1, 0);
        DungeonGenerator.build(level, layout, level.random);
        // The explicit team list is teleported first; only after that is the leader in this level,
        // so every later getRunPlayers call in this method returns the team.
        teleportToSpawn(level, team);
        clearPlayersForRun(level);
        // Natural regeneration is turned off for the whole level; healing during the run comes
        // from floor heals and revives instead.
        disableNaturalRegeneration(level);
        setupTeams(level);
        bossBar.setVisible(true);
        syncPlayers(level);
        tickRunPlayers(level);

        // Run-only state is reset after the teleport, so it applies to the players that
        // getRunPlayers now returns.
        for (ServerPlayer player : getRunPlayers(level)) {
            RunPlayerStatsManager.reset(player);
            ArtifactManager.resetAll(player);
            RunClassManager.reset(player);
            AugmentManager.clear(player);
        }
        // Sets waitingForClassChoice, which makes tick skip everything but upkeep until every
        // player has picked, so the intro countdown does not start yet.
        beginClassSelection(level);
        announceFloor(level, 1);
        this.updateBossBar(level);
    }

    public void stopRun(ServerLevel level) {
        // The player list is copied before state.reset, because getRunPlayers depends on the
        // leader UUID that the reset clears.
        List<ServerPlayer> players = List.copyOf(getRunPlayers(level));
        boolean wasActive = this.state.active;

        this.state.reset();
        Telegraphs.clear();
        PoisonManager.clear();

        this.portalOpen = false;
        this.nextFloorRequested = false;
        // Iterates over a copy of the tracked UUIDs and discards each mob still alive in the
        // world.
        for (UUID uuid : new HashSet<>(this.aliveWaveMobs)) {
            Mob mob = this.resolveMob(level, uuid);
            if (mob != null && mob.isAlive()) {
                mob.discard();
            }
        }

        // Clearing the keySet view empties trackedMobs as well.
        this.aliveWaveMobs.clear();
        this.mobRoom.clear();
        bonusAugment.clear();
        bonusArtifact.clear();
        curses.clear();
        fragileHp.clear();
        TreasureChests.clearAll();
        SpecialRooms.clearAll();
        EliteAffixes.clearAll();
        AugmentManager.clearAll(players);
        ArtifactManager.clearAll(players);
        RunClassManager.resetAll(players);
        ReviveManager.clearAll();
        ComboTracker.clearAll();
        RunDownedEvents.resetAll();
        RunCombatProcEvents.clearAll();
        // The rule is only written back when a run was active, so calling stopRun on an idle
        // manager, as startRun does, cannot overwrite the game rule with the field's default.
        if (wasActive) {
            restoreNaturalRegeneration(level);
        }

        // Only players still inside a run level are sent home; those who already left are not
        // moved.
        for (ServerPlayer p : players) {
            if (DungeonDimension.isRunLevel(p.level())) {
                DungeonEvents.sendHome(p);
            }
        }

        // The built floor is only removed when this manager really belongs to a run level.
        if (this.layout != null && DungeonDimension.isRunLevel(level)) {
            DungeonGenerator.clear(level, this.layout);
        }
        this.layout = null;

        bossBar.removeAllPlayers();
        bossBar.setVisible(false);
    }

    /** Gold de run calcule selon l'etage atteint. */
    public int computeRunLossReward() {
        int w = state.currentWave;
        return Math.max(1, (int) (w * 5 + w * w * 0.15D));
    }

    /** Gold total d'un joueur precis (bonus meta, difficulte, ascension). */
    public int computePlayerReward(ServerPlayer player) {
        int base = computeRunLossReward();
        double mult = MetaSavedData.get(player.serverLevel()).getOrCreate(player.getUUID())
                .getCoinBonusLevel() * 10.0D;
        mult += RunPlayerStatsManager.get(player).getDifficultyBonus();
        if (ArtifactManager.hasArtifact(player, ArtifactType.DEFI_MORTEL))
            mult += 50.0D;
        mult += 25.0D * ascension;
        return base + (int) Math.round(base * mult / 100.0D);
    }

    /** Defaite : gold credite, stats sauvees, ecran de fin. */
    public void finishRunAsLoss(ServerLevel level) {
        // The floor is read before stopRun, since stopRun resets the wave state.
        int floor = state.currentWave;

        List<ServerPlayer> players = List.copyOf(getRunPlayers(level));
        Map<ServerPlayer, Integer> coinAwards = new HashMap<>();
        Map<ServerPlayer, int[]> statsMap = new HashMap<>();
        for (ServerPlayer player : players) {
            MetaSavedData data = MetaSavedData.get(player.serverLevel());
            PlayerMeta meta = data.getOrCreate(player.getUUID());
            // Rewards and stats are computed while the run state and per-player managers still
            // hold this run's values; stopRun clears them.
            int finalReward = computePlayerReward(player);
            meta.addCoins(finalReward);
            data.markDirty();
            coinAwards.put(player, finalReward);

            int[] stats = RunStatsTracker.toArray(player);
            // The end-screen stats array gets one extra last element holding the ascension level.
            int[] extended = Arrays.copyOf(stats, stats.length + 1);
            extended[stats.length] = ascension;
            statsMap.put(player, extended);
        }

        // Players are sent home here, so the end screen is queued afterwards with a 40-tick delay.
        stopRun(level);

        coinAwards.forEach((p, finalReward) ->
            DungeonEvents.sendLater(p, new S2COpenRunEndScreenPayload(floor, finalReward, statsMap.get(p)), 40));
    }

    /**
     * Creates the two colour teams only if they are missing, so repeated runs reuse them; this
     * method adds no entities to them.
     */
    private void setupTeams(ServerLevel level) {
        Scoreboard sb = level.getScoreboard();
        if (sb.getPlayerTeam("rl_revive") == null) {
            sb.addPlayerTeam("rl_revive").setColor(ChatFormatting.GREEN);
        }
        if (sb.getPlayerTeam("rl_elite") == null) {
            sb.addPlayerTeam("rl_elite").setColor(ChatFormatting.GOLD);
        }
    }

    /** Choix de classe de run : chaque joueur recoit une offre selon ses deblocages. */
    private void beginClassSelection(ServerLevel level) {
        // The flag is set before offers go out, so tick holds the run in class selection right
        // away.
        state.waitingForClassChoice = true;
        MetaSavedData data = MetaSavedData.get(level);
        for (ServerPlayer player : getRunPlayers(level)) {
            PlayerMeta meta = data.getOrCreate(player.getUUID());
            RunClassManager.offerChoice(player);
            // Archer and Chad are shown according to the player's persistent unlocks; the screen
            // opens after SCREEN_DELAY_TICKS.
            DungeonEvents.sendLater(player, new S2COpenClassSelectionPayload(
                    meta.hasArcherUnlocked(), meta.hasChadUnlocked(), true), SCREEN_DELAY_TICKS);
        }
    }

    /** Recoit le choix de classe d'un joueur ; une classe non debloquee retombe sur l'epeiste. */
    public void handleClassPick(ServerPlayer player, int classIndex) {
        // Any index outside 1 to 3 selects the swordsman.
        RunClassType type = switch (classIndex) {
            case 1 -> RunClassType.ARCHER;
            case 2 -> RunClassType.CHAD;
            case 3 -> RunClassType.CACTUS;
            default -> RunClassType.SWORDSMAN;
        };
        PlayerMeta meta = MetaSavedData.get(player.serverLevel()).getOrCreate(player.getUUID());
        // A class the player has not unlocked falls back to the swordsman; CACTUS has no unlock
        // check here.
        if (type == RunClassType.ARCHER && !meta.hasArcherUnlocked()) type = RunClassType.SWORDSMAN;
        if (type == RunClassType.CHAD && !meta.hasChadUnlocked()) type = RunClassType.SWORDSMAN;
        // When RunClassManager refuses the pick, nothing else happens and the run keeps waiting.
        if (!RunClassManager.pick(player, type)) return;

        ServerLevel level = player.serverLevel();
        boolean allReady = true;
        // Class selection ends only once no run player still has a pending class choice; the last
        // player to pick triggers finishClassSelection.
        for (ServerPlayer p : getRunPlayers(level)) {
            if (RunClassManager.hasPendingChoice(p)) {
                allReady = false;
                break;
            }
        }
        if (allReady) {
            state.waitingForClassChoice = false;
            finishClassSelection(level);
        }
        updateBossBar(level);
    }

    /** Fin du choix de classe : equipement et stats de depart de chaque classe. */
    private void finishClassSelection(ServerLevel level) {
        for (ServerPlayer p : getRunPlayers(level)) {
            RunClassType playerClass = RunClassManager.getPlayerClass(p);
            RunPlayerStats stats = RunPlayerStatsManager.get(p);
            // Stat changes by class: swordsman +4 max health and +10 armor; archer -8 max health
            // with move and attack speed bonuses; Chad +25 area size; cactus +200 thorns, +10 max
            // health and +15 armor.
            switch (playerClass) {
                case SWORDSMAN -> {
                    p.getInventory().add(new ItemStack(ModItems.RUN_SWORD.get()));
                    stats.addMaxHealth(4.0D);
                    stats.addArmor(10.0D);
                }
                case ARCHER -> {
                    p.getInventory().add(new ItemStack(Items.BOW));
                    p.getInventory().add(new ItemStack(Items.ARROW, 64));
                    stats.addMaxHealth(-8.0D);
                    stats.addMoveSpeedBonus(15.0D);
                    stats.addAttackSpeedBonus(0.3D);
                }
                case CHAD -> stats.addAoeSizeBonus(25.0D);
                case CACTUS -> {
                    stats.addThornsPercent(200.0D);
                    stats.addMaxHealth(10.0D);
                    stats.addArmor(15.0D);
                }
                default -> { }
            }
            MetaEvents.giveStartItems(p);
            // The max-health stat is pushed to the player before setHealth, so the refill uses the
            // adjusted maximum.
            RunPlayerStatEvents.applyMaxHealth(p, stats);
            p.setHealth(p.getMaxHealth());
        }
        // Starts the FLOOR_INTRO_TICKS countdown that tick turns into the first startNextWave.
        state.intermissionTicks = FLOOR_INTRO_TICKS;
    }

    public void tick(ServerLevel level) {
        if (!this.state.active) {
            return;
        }
        // tickCounter only moves while a run is active, and the periodic checks below use it
        // modulo 10, 20 and 100.
        this.tickCounter++;
        // Bar viewers, tracking cleanup and player upkeep run every tick, even during class
        // choice.
        syncPlayers(level);
        this.cleanupTrackedMobs(level);
        this.tickRunPlayers(level);
        if (this.state.waitingForClassChoice) {
            updateBossBar(level);
            return;
        }

        TreasureChests.tick(level);
        EliteAffixes.tick(level);

        // Room and mob logic runs once a floor has been populated, and keeps running through the
        // choice phases below, so locked rooms and mob targeting still work while screens are
        // open.
        if (this.state.totalToSpawn > 0 && this.layout != null) {
            this.tickRooms(level);
            this.tickWaveMobs(level);
        }

        // While any artifact or augment choice is pending, the portal and intro logic wait.
        if (this.state.waitingForArtifactChoice || this.state.waitingForAugmentChoice) {
            this.updateBossBar(level);
            return;
        }

        // With the portal open, a request from a run player or from debugJumpToFloor advances the
        // floor on this tick; otherwise the beacon particles are redrawn every 10 ticks.
        if (this.portalOpen) {
            if (nextFloorRequested) {
                advanceFloor(level);
            } else if (this.tickCounter % 10 == 0) {
                portalBeacon(level);
            }
            this.updateBossBar(level);
            return;
        }

        // The intro counts down one per tick; 60 ticks after it was set, the floor is populated.
        if (this.state.intermissionTicks > 0) {
            this.state.intermissionTicks--;
            if (this.state.intermissionTicks == 0) {
                this.startNextWave(level);
            }
            this.updateBossBar(level);
            return;
        }

        this.updateBossBar(level);
    }

    /**
     * Peuple l'etage courant : compose les vagues, repartit les mobs sur les salles de
     * combat, puis remplit la salle de sortie (boss ou gardienne du portail).
     */
    private void startNextWave(ServerLevel level) {
        // Raised once players are present, so the wave number matches the floor that planFloor
        // built (planned as currentWave + 1). With no players the intro is held at one tick and
        // tried again on the next tick.
        List<ServerPlayer> players = getRunPlayers(level);
        if (players.isEmpty() || layout == null) {
            this.state.intermissionTicks = 1;
            return;
        }
        // The floor number rises only here, so it matches the floor planFloor built as currentWave
        // + 1.
        this.state.currentWave++;
        this.state.alreadySpawned = 0;
        int floor = this.state.currentWave;

        mobRoom.clear();
        // Every room is reset for the new floor; spawnInRoom sets populated and clears the cleared
        // flag again for rooms that get a mob.
        for (DungeonLayout.Room r : layout.rooms) {
            r.populated = false;
            r.cleared = r.spawn; // la salle de depart ne se verrouille jamais
            r.locked = false;
            r.inside.clear();
        }

        // Planifies a la generation de l'etage.
        List<WaveMobRole> wave = plannedCombat != null
                ? new ArrayList<>(plannedCombat)
                : new ArrayList<>(WaveWaveComposer.compose(floor, level.random, DUNGEON_BUDGET_MULT));
        // The planned lists are used when present, otherwise new ones are composed with the same
        // budget multipliers; both plans are then cleared so each is used only once.
        List<WaveMobRole> exitWave = plannedExit != null
                ? plannedExit
                : WaveWaveComposer.compose(floor, level.random, EXIT_BUDGET_MULT);
        plannedCombat = null;
        plannedExit = null;

        // Salles de combat, melangees puis tirees en roulement.
        List<DungeonLayout.Room> spots = new ArrayList<>();
        // Only ordinary rooms take the combat wave; with none available, everything goes to the
        // exit room.
        for (DungeonLayout.Room r : layout.rooms) {
            if (!r.spawn && !r.exit && !r.isSpecial()) spots.add(r);
        }
        if (spots.isEmpty()) spots.add(layout.exitRoom);

        // Shuffling both lists before the round-robin spreads mob roles randomly over the rooms.
        Util.shuffle(spots, level.random);
        Util.shuffle(wave, level.random);
        // The difficulty multiplier is computed once per floor and applied to every mob spawned in
        // this method.
        double diffMult = getTeamDifficultyMultiplier(level);
        int spotIndex = 0;
        int playerIndex = 0;
        List<Mob> spawnedCombatMobs = new ArrayList<>();

        // Mob i goes to room i mod rooms and is assigned to player i mod players; 7 mobs over 3
        // rooms give counts of 3, 2 and 2. The assigned player's stats only change that mob's
        // elite chance.
        for (WaveMobRole role : wave) {
            DungeonLayout.Room room = spots.get(spotIndex++ % spots.size());
            ServerPlayer assigned = players.get(playerIndex++ % players.size());
            Mob mob = spawnInRoom(level, role, room, assigned, floor, diffMult, false);
            // Only mobs that were actually placed count in alreadySpawned and can become the key
            // bearer.
            if (mob != null) { this.state.alreadySpawned++; spawnedCombatMobs.add(mob); }
        }

        // Porteur de la cle du Vault : un monstre de combat au hasard.
        boolean hasVault = layout.rooms.stream().anyMatch(r -> r.special == SpecialRoom.VAULT);
        // When the floor has a Vault, one random placed combat mob carries its key and is made
        // elite with affixes if it is not elite already.
        if (hasVault && !spawnedCombatMobs.isEmpty()) {
            Mob bearer = spawnedCombatMobs.get(level.random.nextInt(spawnedCombatMobs.size()));
            bearer.addTag("roguelite_key_bearer");
            bearer.setCustomName(Component.translatable("entity.roguelite.key_bearer")
                    .withStyle(ChatFormatting.GOLD));
            if (!WaveMobFactory.isElite(bearer)) {
                // Le porteur est toujours un elite.
                WaveMobFactory.makeElite(bearer, floor, level);
                EliteAffixes.assign(bearer, level.random, ascension);
            }
        }

        // playerIndex continues from the combat loop, so elite-chance assignment keeps rotating
        // through the team for the exit wave.
        DungeonLayout.Room exit = layout.exitRoom;
        for (WaveMobRole role : exitWave) {
            if (spawnInRoom(level, role, exit, players.get(playerIndex++ % players.size()),
                    floor, diffMult, false) != null) this.state.alreadySpawned++;
        }
        // Boss floors place bossCount giants in the exit room, all assigned to the first player,
        // and get no portal guardian.
        if (DungeonGenerator.isBossFloor(floor)) {
            int bosses = bossCount(floor);
            for (int n = 0; n < bosses; n++) {
                if (spawnInRoom(level, WaveMobRole.GIANT, exit, players.get(0), floor, diffMult, false) != null) {
                    this.state.alreadySpawned++;
                }
            }
        } else {
            // Gardienne du portail : tier selon l'etage, toujours elite.
            WaveMobRole guardRole = floor >= 12 ? WaveMobRole.BRUTE
                    : floor >= 4 ? WaveMobRole.TANK : WaveMobRole.NORMAL;
            // The guardian's role depends on the floor: NORMAL below floor 4, TANK from floor 4,
            // BRUTE from floor 12; floor 7 gives TANK. forceElite makes it elite every time.
            Mob boss = spawnInRoom(level, guardRole, exit, players.get(0), floor, diffMult, true);
            if (boss != null) {
                boss.setCustomName(Component.translatable("entity.roguelite.portal_guardian")
                        .withStyle(ChatFormatting.GOLD));
                this.state.alreadySpawned++;
            }
        }

        LogUtils.getLogger().info("[roguelite] Etage {} : {} mobs prevus, {} apparus, {} suivis",
                floor, wave.size(), this.state.alreadySpawned, this.aliveWaveMobs.size());

        // The minimum of 1 keeps the tick guard totalToSpawn > 0 true even when nothing was
        // placed, so tickRooms still runs and empty rooms clear; it also keeps the bar's division
        // above zero.
        this.state.totalToSpawn = Math.max(1, this.state.alreadySpawned);
        // The spawn room is marked visited before the first map sync, so it always shows on the
        // client map.
        layout.spawnRoom.visited = true;
        syncMap(level);

        for (ServerPlayer player : players) {
            player.sendSystemMessage(Component.translatable(
                    "gui.roguelite.floor_start", floor, this.state.alreadySpawned)
                    .withStyle(ChatFormatting.GOLD));
            for (DungeonLayout.Room r : layout.rooms) {
                if (!r.isSpecial()) continue;
                // Each special room on the floor adds its own hint message, keyed by that room
                // type.
                player.sendSystemMessage(Component.translatable("gui.roguelite." + r.special.key() + "_floor")
                        .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC));
            }
            if (DungeonGenerator.isBossFloor(floor)) {
                // Boss kind 1 and 2 get their own hint keys; any other value, 0 included, uses the
                // third.
                String bossKey = switch (WaveMobFactory.bossKindForFloor(floor)) {
                    case 1 -> "ember_lord";
                    case 2 -> "abyss_horror";
                    default -> "rune_golem";
                };
                player.sendSystemMessage(Component.translatable("gui.roguelite.boss_hint." + bossKey)
                        .withStyle(ChatFormatting.RED, ChatFormatting.ITALIC));
            }
        }
    }

    /** Invoque un mob tague dans une salle, sur un emplacement libre. */
    private Mob spawnInRoom(ServerLevel level, WaveMobRole role, DungeonLayout.Room room,
                            ServerPlayer assigned, int floor, double diffMult, boolean forceElite) {
        // A null from the factory ends the attempt with nothing added to the world or to tracking.
        Mob mob = WaveMobFactory.create(level, role, floor, diffMult);
        if (mob == null) return null;

        boolean placed = false;
        // Giants try six fixed offsets around the room centre, starting at a random one and
        // wrapping, until one has no collision.
        if (role == WaveMobRole.GIANT) {
            double[][] spots = {{5.5, 5.5}, {-5.5, 5.5}, {5.5, -5.5}, {-5.5, -5.5}, {0, 6.5}, {0, -6.5}};
            int start = level.random.nextInt(spots.length);
            // An Abyss Horror first tries 6.5 blocks along z on one side of the centre and then
            // the other, and only accepts a spot that is free and more than 3 blocks (distance
            // squared 9) from any tracked Abyss Horror; if both sides fail it falls through to the
            // six offsets.
            if (mob instanceof AbyssHorrorEntity) {
                // Un cote puis l'autre de la salle, sans empieter sur un autre Abyss Horror.
                double side = level.random.nextBoolean() ? 6.5 : -6.5;
                for (int tries = 0; tries < 2 && !placed; tries++, side = -side) {
                    mob.moveTo(room.cx + 0.5, layout.baseY + 1, room.cz + 0.5 + side, 0, 0);
                    placed = level.noCollision(mob) && aliveWaveMobs.stream().noneMatch(u -> {
                        Mob other = trackedMobs.get(u);
                        return other instanceof AbyssHorrorEntity
                                && other.distanceToSqr(mob) < 9;
                    });
                }
            }
            for (int k = 0; k < spots.length && !placed; k++) {
                double[] off = spots[(start + k) % spots.length];
                mob.moveTo(room.cx + 0.5 + off[0], layout.baseY + 1, room.cz + 0.5 + off[1],
                        level.random.nextFloat() * 360f, 0);
                placed = level.noCollision(mob);
            }
        } else {
            // Other roles try up to 16 random floor spots and need free space plus a solid block
            // underneath.
            for (int tries = 0; tries < 16 && !placed; tries++) {
                BlockPos p = room.randomFloorSpot(level.random, layout.baseY, 1);
                mob.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, level.random.nextFloat() * 360f, 0);
                placed = level.noCollision(mob) && level.getBlockState(p.below()).isSolid();
            }
        }
        // A mob that found no spot is dropped without ever entering the world, so callers only
        // count mobs that return non-null.
        if (!placed) return null;

        mob.addTag(WAVE_MOB_TAG);
        mob.setPersistenceRequired();
        // Giants never roll for elite. Others use a percent chance equal to the floor's base
        // chance plus the assigned player's elite-spawn stat; at floor 10 and ascension 0 the base
        // is 5 + 7 * 0.3 = 7.1.
        if (role != WaveMobRole.GIANT) {
            RunPlayerStats eliteStats = RunPlayerStatsManager.get(assigned);
            double eliteChance = getBaseEliteChance(floor) + eliteStats.getEliteSpawnChance();
            if (forceElite || (level.random.nextDouble() < eliteChance / 100.0)) {
                WaveMobFactory.makeElite(mob, floor, level);
                EliteAffixes.assign(mob, level.random, ascension);
                mob.teleportTo(mob.getX(), mob.getY() + 0.5, mob.getZ());
            }
        }

        // The mob is tracked only after the world accepts it, so a refused spawn leaves no
        // tracking entry behind.
        if (!level.addFreshEntity(mob)) return null;

        // Recording the room index and marking the room populated and not cleared is what lets
        // tickRooms lock the room and later clear it.
        trackedMobs.put(mob.getUUID(), mob);
        mobRoom.put(mob.getUUID(), room.index);
        room.populated = true;
        room.cleared = false;
        level.sendParticles(ParticleTypes.LARGE_SMOKE, mob.getX(), mob.getY() + 0.5, mob.getZ(),
                6, 0.3, 0.4, 0.3, 0.01D);
        return mob;
    }

    /** Recompte les mobs par salle : verrouille, garde les joueurs, ouvre a la fin. */
    private void tickRooms(ServerLevel level) {
        // Live mobs are counted per room from the tracking maps; a mob with no room entry or an
        // index outside the layout does not count anywhere.
        int[] alive = new int[layout.rooms.size()];
        for (UUID id : trackedMobs.keySet()) {
            Integer r = mobRoom.get(id);
            if (r != null && r >= 0 && r < alive.length) alive[r]++;
        }

        // Only populated rooms that are not yet cleared and have no living mob move on to the next
        // step.
        for (DungeonLayout.Room room : layout.rooms) {
            if (room.cleared || !room.populated) continue;
            if (alive[room.index] > 0) continue;
            // Defi : chaque vague videe lance la suivante apres un delai ; la salle
            // n'est nettoyee qu'apres la derniere.
            if (room.special == SpecialRoom.CHALLENGE && room.challengeWave < CHALLENGE_WAVES) {
                // challengeDelay is tested before it is decremented and only while the room is
                // empty, so after a wave dies the counter set to 40 takes 41 empty ticks before
                // the next wave; the final wave's room clears instead.
                if (room.challengeDelay-- <= 0) startChallengeWave(level, room);
                continue;
            }
            // A populated room whose mobs are all gone opens and counts as cleared.
            clearRoom(level, room);
        }

        // Joueurs : revele la salle ou ils se tiennent et la verrouille a leur entree.
        boolean mapChanged = false;
        // Downed and spectating players neither reveal nor lock rooms.
        for (ServerPlayer player : getRunPlayers(level)) {
            if (ReviveManager.isDowned(player) || player.isSpectator()) continue;
            DungeonLayout.Room room = layout.roomAt(player.getX(), player.getZ());
            if (room != null && !room.visited) { room.visited = true; mapChanged = true; }
            if (room == null || room.cleared) continue;

            // Un defi commence a l'entree du premier joueur.
            if (room.special == SpecialRoom.CHALLENGE && room.challengeWave == 0) {
                // The first player to enter a challenge room closes it and starts wave 1; other
                // players join room.inside on later ticks through the ordinary path.
                room.inside.add(player.getUUID());
                lockRoom(level, room);
                startChallengeWave(level, room);
                continue;
            }
            // An empty room, such as one where nothing could be placed, clears as soon as a player
            // steps in, so it never locks.
            if (!room.populated) { clearRoom(level, room); continue; }

            room.inside.add(player.getUUID());
            if (!room.locked) lockRoom(level, room);
        }
        // The map is sent when a room was revealed, when lockRoom or clearRoom asked for it, and
        // every 100 ticks anyway.
        if (mapChanged || syncMapLater || this.tickCounter % 100 == 0) {
            syncMapLater = false;
            syncMap(level);
        }

        // Les joueurs enfermes qui sortent d'une salle verrouillee y sont ramenes.
        for (DungeonLayout.Room room : layout.rooms) {
            // Players who entered a locked room and left it are clamped back within its bounds.
            // The clamp uses 0.6 from the minimum edge and 0.4 past the maximum block coordinate,
            // so both limits stay inside the room's blocks. Their height is kept at least at floor
            // level and their motion is stopped.
            if (!room.locked) continue;
            for (UUID id : room.inside) {
                ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
                if (p == null || p.level() != level || p.isSpectator() || ReviveManager.isDowned(p)
                        || room.containsXZ(p.getX(), p.getZ())) continue;
                double x = Mth.clamp(p.getX(), room.minX() + 0.6, room.maxX() + 0.4);
                double z = Mth.clamp(p.getZ(), room.minZ() + 0.6, room.maxZ() + 0.4);
                p.teleportTo(level, x, Math.max(p.getY(), layout.baseY + 1), z, p.getYRot(), p.getXRot());
                p.setDeltaMovement(Vec3.ZERO);
            }
        }

        // Runs after the player checks, on every tick that tickRooms runs.
        keepMobsInRooms(level);
    }

    /** Repousse les mobs sortis des limites de leur salle. */
    private void keepMobsInRooms(ServerLevel level) {
        // Only live mobs in this level with a valid room index are corrected; mobs with no room
        // are left free.
        for (var e : trackedMobs.entrySet()) {
            Mob mob = e.getValue();
            if (mob == null || !mob.isAlive() || mob.level() != level) continue;
            Integer ri = mobRoom.get(e.getKey());
            if (ri == null || ri < 0 || ri >= layout.rooms.size()) continue;
            DungeonLayout.Room room = layout.rooms.get(ri);
            if (room.containsXZ(mob.getX(), mob.getZ())) continue;
            // The clamp margin is half the hitbox plus 0.1, capped at the room's half size plus
            // 0.4, so the clamp range stays valid for a wide mob in a small room. A 0.6-wide mob
            // gets 0.4, so x is kept in [minX + 0.4, maxX + 0.6].
            double half = Math.min(mob.getBbWidth() / 2 + 0.1, Math.min(room.hx, room.hz) + 0.4);
            double x = Mth.clamp(mob.getX(), room.minX() + half, room.maxX() + 1 - half);
            double z = Mth.clamp(mob.getZ(), room.minZ() + half, room.maxZ() + 1 - half);
            double y = Math.max(mob.getY(), layout.baseY + 1);
            mob.teleportTo(x, y, z);
            // Si la hitbox est coincee dans un solide, on retente sur un emplacement au sol.
            for (int tries = 0; tries < 8 && !level.noCollision(mob); tries++) {
                // If the clamped spot collides, up to 8 random floor spots are tried; after 8
                // failures the mob stays where the last try put it.
                BlockPos p = room.randomFloorSpot(level.random, layout.baseY, 1);
                mob.teleportTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5);
            }
            // Motion and pathing are stopped so the mob does not walk straight back out along its
            // old path.
            mob.setDeltaMovement(Vec3.ZERO);
            mob.getNavigation().stop();
        }
    }

    /** Vague suivante d'un defi ; le premier mob de la derniere vague est un elite. */
    private void startChallengeWave(ServerLevel level, DungeonLayout.Room room) {
        // The wave counter is raised first, so the budget below uses the new wave: 0.5, 0.65 and
        // 0.8 for waves 1 to 3.
        room.challengeWave++;
        room.challengeDelay = 40; // 2 s de repit entre les vagues
        int floor = Math.max(1, this.state.currentWave);
        List<ServerPlayer> players = getRunPlayers(level);
        // With no run players the wave still counts as started, but no mobs are spawned.
        if (players.isEmpty()) return;

        double diffMult = getTeamDifficultyMultiplier(level);
        double budget = 0.35D + 0.15D * room.challengeWave;
        int i = 0;
        // i is incremented while the player argument is built, before i == 1 is tested, so exactly
        // the first mob of the final wave is forced elite.
        for (WaveMobRole role : WaveWaveComposer.compose(floor, level.random, budget)) {
            spawnInRoom(level, role, room, players.get(i++ % players.size()),
                    floor, diffMult, room.challengeWave == CHALLENGE_WAVES && i == 1);
        }
        level.playSound(null, new BlockPos(room.cx, layout.baseY + 2, room.cz),
                SoundEvents.RAID_HORN.value(), SoundSource.HOSTILE, 1f, 1f);
        // The wave title is shown only to players recorded as inside the room.
        for (UUID id : room.inside) {
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
            if (p == null) continue;
            p.connection.send(new ClientboundSetTitlesAnimationPacket(5, 30, 10));
            p.connection.send(new ClientboundSetTitleTextPacket(
                    Component.translatable("gui.roguelite.challenge_wave",
                                    room.challengeWave, CHALLENGE_WAVES)
                            .withStyle(ChatFormatting.RED, ChatFormatting.BOLD)));
            p.connection.send(new ClientboundSetSubtitleTextPacket(
                    Component.translatable("gui.roguelite.challenge_sub")
                            .withStyle(ChatFormatting.GRAY)));
        }
    }

    /** Envoie la topologie de l'etage a tous les joueurs du run. */
    public void syncMap(ServerLevel level) {
        // Each room takes six ints: minX, minZ, maxX, maxZ, a flag mask, and the special type's
        // ordinal or -1. Spawn 1, exit 2, visited 4, cleared 8, locked 16, used 32; a visited,
        // cleared spawn room sends 13.
        if (layout == null) return;
        int[] rooms = new int[layout.rooms.size() * 6];
        int n = 0;
        for (DungeonLayout.Room r : layout.rooms) {
            int flags = (r.spawn ? 1 : 0) | (r.exit ? 2 : 0) | (r.visited ? 4 : 0)
                    | (r.cleared ? 8 : 0) | (r.locked ? 16 : 0) | (r.used ? 32 : 0);
            rooms[n++] = r.minX();
            rooms[n++] = r.minZ();
            rooms[n++] = r.maxX();
            rooms[n++] = r.maxZ();
            rooms[n++] = flags;
            rooms[n++] = r.special == null ? -1 : r.special.ordinal();
        }
        // Each corridor takes four ints, the bounds of its inner area.
        int[] corridors = new int[layout.corridors.size() * 4];
        n = 0;
        for (DungeonLayout.Corridor c : layout.corridors) {
            corridors[n++] = c.inner.minX();
            corridors[n++] = c.inner.minZ();
            corridors[n++] = c.inner.maxX();
            corridors[n++] = c.inner.maxZ();
        }
        // One payload is built and sent to every run player, along with the floor number and
        // ascension level.
        S2CDungeonMapPayload payload = new S2CDungeonMapPayload(layout.floor, ascension, rooms, corridors);
        for (ServerPlayer player : getRunPlayers(level)) {
            ModNetwork.send(player, payload);
        }
    }

    // ---- Salles : verrouillage, revive, sortie -------------------------------------------

    private boolean portalOpen;

    /** Demande une synchronisation de la carte au prochain tick des salles. */
    private boolean syncMapLater;

    /**
     * Set by requestNextFloor or debugJumpToFloor and consumed by tick, which calls advanceFloor
     * while the portal is open.
     */
    private boolean nextFloorRequested;

    /**
     * Counts only the ticks while a run is active; it is never reset here.
     */
    private int tickCounter;

    /**
     * Locking also reveals the room and makes its elites glow, so players can spot them once the
     * doors close.
     */
    private void lockRoom(ServerLevel level, DungeonLayout.Room room) {
        room.locked = true;
        room.visited = true;
        syncMapLater = true;
        for (var e : trackedMobs.entrySet()) {
            Integer r = mobRoom.get(e.getKey());
            if (r != null && r == room.index && WaveMobFactory.isElite(e.getValue()))
                e.getValue().setGlowingTag(true);
        }
        DungeonGenerator.setDoorsLocked(level, room, true);
        level.playSound(null, new BlockPos(room.cx, layout.baseY + 2, room.cz),
                SoundEvents.IRON_DOOR_CLOSE, SoundSource.BLOCKS, 1.5f, 0.6f);
        // Only players already recorded inside get the action-bar message, with a separate text
        // when the room is the exit.
        for (UUID id : room.inside) {
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
            if (p != null) p.displayClientMessage(Component.translatable(
                    room.exit ? "gui.roguelite.room_locked_portal" : "gui.roguelite.room_locked")
                    .withStyle(ChatFormatting.RED), true);
        }
    }

    /**
     * Clearing flags the map for resync and reopens the doors only if the room was locked, so
     * empty rooms cleared on entry stay silent.
     */
    private void clearRoom(ServerLevel level, DungeonLayout.Room room) {
        room.cleared = true;
        syncMapLater = true;
        if (room.locked) {
            room.locked = false;
            DungeonGenerator.setDoorsLocked(level, room, false);
            level.playSound(null, new BlockPos(room.cx, layout.baseY + 2, room.cz),
                    SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 1.5f, 0.8f);
        }
        // Salle comptee uniquement si elle avait vraiment des mobs.
        if (room.populated) {
            // A cleared room with mobs raises the rooms stat for every run player, not only those
            // who were inside.
            for (ServerPlayer p : getRunPlayers(level)) RunStatsTracker.get(p).rooms++;
        }
        for (UUID id : room.inside) {
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
            if (p != null && room.populated)
                p.displayClientMessage(Component.translatable("gui.roguelite.room_cleared")
                        .withStyle(ChatFormatting.GREEN), true);
        }
        // The inside set is emptied here, so the locked-room pull-back no longer applies to these
        // players.
        room.inside.clear();
        // Coffre de fin de defi, au centre de la salle.
        if (room.special == SpecialRoom.CHALLENGE) {
            // A challenge room leaves a rune chest at its centre when its last wave is cleared.
            BlockPos spot = new BlockPos(room.cx, layout.baseY + 1, room.cz);
            level.setBlock(spot, ModBlocks.RUNE_CHEST.get().defaultBlockState(), 3);
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, room.cx + 0.5, layout.baseY + 2,
                    room.cz + 0.5, 50, 0.5, 0.8, 0.5, 0.4D);
            level.playSound(null, spot, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1f, 1f);
        }
        // Les coequipiers a terre dans la salle sont releves.
        for (UUID id : ReviveManager.downedFor(room.index)) {
            // Downed players tied to this room's index are revived here; downPlayer records -1 for
            // players who fell outside a live room, and those are only revived when the floor
            // advances.
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
            if (p != null) {
                revivePlayer(level, p, room);
            }
        }
        // La salle de sortie nettoyee ouvre la phase de fin d'etage.
        if (room.exit && !portalOpen && !this.state.waitingForAugmentChoice && !this.state.waitingForArtifactChoice) {
            // Reaching the exit of a boss floor raises ascension first; the guard flags above stop
            // a second clear from starting the end-of-floor phase twice.
            if (DungeonGenerator.isBossFloor(this.state.currentWave)) {
                ascend(level);
            }
            beginAugmentPhase(level);
        }
    }

    /** Met un joueur a terre (spectateur) en attendant que sa salle soit nettoyee. */
    public void downPlayer(ServerLevel level, ServerPlayer player) {
        // A downed player is kept alive at 1 health in spectator mode instead of dying, so they
        // stay in the run's player list.
        player.setHealth(1.0f);
        player.setGameMode(GameType.SPECTATOR);
        DungeonLayout.Room room = layout == null ? null : layout.roomAt(player.getX(), player.getZ());
        // The player is tied to the room they fell in only when it is not yet cleared; otherwise
        // -1 is stored.
        int connectedRoom = room == null || room.cleared ? -1 : room.index;
        if (room != null) {
            // Removing them from the inside set stops the locked-room pull-back from acting on
            // them.
            room.inside.remove(player.getUUID());
        }
        ReviveManager.markDowned(player, connectedRoom);
        RunStatsTracker.get(player).downs++;
        player.sendSystemMessage(Component.translatable("gui.roguelite.downed_self")
                .withStyle(ChatFormatting.RED));
        for (ServerPlayer ally : getRunPlayers(level)) {
            if (ally.getUUID().equals(player.getUUID())) continue;
            ally.sendSystemMessage(Component.translatable("gui.roguelite.downed_ally", player.getName())
                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        }
        // If this was the last standing player, the run ends as a loss here.
        checkForTeamWipe(level);
    }

    private void revivePlayer(ServerLevel level, ServerPlayer player, DungeonLayout.Room room) {
        ReviveManager.clearPlayer(player);
        PlayerMeta meta = MetaSavedData.get(level).getOrCreate(player.getUUID());
        // Revive health depends on the persistent revive level: 35 percent at level 0 or any other
        // value, 50 percent at 1, full at 2. It never drops below 4, so at 20 max health level 0
        // gives 7.
        float ratio = switch (meta.getReviveLevel()) {
            case 1 -> 0.5f;
            case 2 -> 1.0f;
            default -> 0.35f;
        };
        player.setGameMode(GameType.SURVIVAL);
        // The player is placed 2 blocks along z from the room centre, with fall distance reset so
        // the teleport cannot cause fall damage.
        player.teleportTo(level, room.cx + 0.5, layout.baseY + 1, room.cz + 2.5, player.getYRot(), player.getXRot());
        player.fallDistance = 0f;
        player.setHealth(Math.max(4.0f, player.getMaxHealth() * ratio));
        player.sendSystemMessage(Component.translatable("gui.roguelite.revived").withStyle(ChatFormatting.GREEN));
        level.playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1f, 1f);
        level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY() + 1.0, player.getZ(),
                30, 0.5, 1.0, 0.5, 0.1D);
    }

    /** Fin d'etage : bonus de fin de vague, puis artefacts (tous les 10 etages) ou augments. */
    private void beginAugmentPhase(ServerLevel level) {
        // End-of-floor stat growth is applied before any choice screen opens.
        applyWaveEndBonuses(level);
        for (ServerPlayer player : getRunPlayers(level)) {
            player.sendSystemMessage(Component.translatable("gui.roguelite.floor_cleared",
                    this.state.currentWave).withStyle(ChatFormatting.GREEN));
        }
        // Every 10th floor offers artifacts instead, but only if at least one run player still has
        // artifacts available; at floor 20 with none left, augments are offered directly.
        if (this.state.currentWave % 10 == 0 && this.state.currentWave > 0) {
            boolean anyAvailable = false;
            for (ServerPlayer player : getRunPlayers(level)) {
                if (ArtifactPools.hasArtifactsAvailable(player)) {
                    anyAvailable = true;
                    break;
                }
            }
            if (anyAvailable) {
                beginArtifactPhase(level);
                return;
            }
        }
        startAugmentSelection(level);
    }

    private void applyWaveEndBonuses(ServerLevel level) {
        for (ServerPlayer player : getRunPlayers(level)) {
            RunPlayerStats stats = RunPlayerStatsManager.get(player);
            if (stats.getRageGrowthPercent() > 0.0D) {
                // Rage adds a percentage of bonus attack damage, with a minimum of 0.1: 4 bonus
                // damage at 10 percent adds 0.4, and 0 bonus damage still adds 0.1.
                double bonusAd = stats.getBonusAttackDamage() * stats.getRageGrowthPercent() / 100.0D;
                if (bonusAd < 0.1D) bonusAd = 0.1D;
                stats.addAttackDamage(bonusAd);
            }
            if (stats.getFortifyPerWave() > 0.0D) {
                stats.addArmor(stats.getFortifyPerWave());
            }
        }
    }

    private void startAugmentSelection(ServerLevel level) {
        // bonusAugment is emptied so that any bonus offer still open is treated as part of this
        // floor offer when it is picked.
        this.state.waitingForAugmentChoice = true;
        bonusAugment.clear();
        for (ServerPlayer player : getRunPlayers(level)) {
            RunPlayerStats stats = RunPlayerStatsManager.get(player);
            // Floor offers roll without a minimum rarity, and COMMON is stored so that a reroll
            // keeps that level.
            List<AugmentChoice> choices = AugmentPools.roll3(level.random, stats, player);
            AugmentManager.offer(player, choices);
            offerRarity.put(player.getUUID(), AugmentRarity.COMMON);
            // Unlike bonus offers, the floor screen is sent right away with no delay.
            ModNetwork.send(player, new S2COpenAugmentScreenPayload(choices, getRerollsLeft(player)));
        }
    }

    private void beginArtifactPhase(ServerLevel level) {
        // Players with nothing left to draw get no offer; having no pending choice, they do not
        // hold up the all-ready check in handleArtifactPick.
        this.state.waitingForArtifactChoice = true;
        for (ServerPlayer player : getRunPlayers(level)) {
            if (ArtifactPools.hasArtifactsAvailable(player)) {
                List<ArtifactData> choices = ArtifactPools.roll3(level.random, player);
                ArtifactManager.offer(player, choices);
                ModNetwork.send(player, new S2COpenArtifactScreenPayload(choices));
            }
        }
    }

    public void handleArtifactPick(ServerPlayer player, int index) {
        if (!ArtifactManager.pick(player, index)) return;
        // A bonus pick made outside the artifact phase stops here; inside the phase the bonus mark
        // is dropped and the pick counts toward the team check.
        if (bonusArtifact.remove(player.getUUID()) && !this.state.waitingForArtifactChoice) return;
        ServerLevel level = player.serverLevel();
        boolean allReady = true;
        for (ServerPlayer p : getRunPlayers(level)) {
            if (ArtifactManager.hasPendingChoice(p)) {
                allReady = false;
                break;
            }
        }
        // When the last pending artifact choice is made, the floor's augment offer follows.
        if (allReady) {
            this.state.waitingForArtifactChoice = false;
            startAugmentSelection(level);
        }
        updateBossBar(level);
    }

    /** Offre un choix d'artefact hors phase de fin d'etage. */
    public boolean offerBonusArtifact(ServerPlayer player) {
        // Refused while no run is active, during a floor choice phase, while the player has any
        // open offer, or when no artifact is left to draw.
        if (!this.state.active || this.state.waitingForAugmentChoice || this.state.waitingForArtifactChoice
                || ArtifactManager.hasPendingChoice(player) || AugmentManager.hasPendingChoice(player)
                || !ArtifactPools.hasArtifactsAvailable(player)) return false;
        List<ArtifactData> choices = ArtifactPools.roll3(player.serverLevel().random, player);
        ArtifactManager.offer(player, choices);
        bonusArtifact.add(player.getUUID());
        ModNetwork.send(player, new S2COpenArtifactScreenPayload(choices));
        return true;
    }

    public boolean offerBonusAugment(ServerPlayer player) {
        // Without a given rarity, the bonus offer uses COMMON as its minimum.
        return offerBonusAugment(player, AugmentRarity.COMMON);
    }

    /** Offre un choix d'augment hors phase de fin d'etage, d'une rarete minimale donnee. */
    public boolean offerBonusAugment(ServerPlayer player, AugmentRarity minRarity) {
        // Refused while no run is active, during a floor choice phase, or while the player already
        // has an augment offer open.
        if (!this.state.active || this.state.waitingForAugmentChoice || this.state.waitingForArtifactChoice
                || AugmentManager.hasPendingChoice(player)) return false;
        RunPlayerStats stats = RunPlayerStatsManager.get(player);
        List<AugmentChoice> choices = AugmentPools.roll3(player.serverLevel().random, stats, player, minRarity);
        AugmentManager.offer(player, choices);
        bonusAugment.add(player.getUUID());
        // The minimum rarity is stored so that handleReroll rolls this offer again at the same
        // level.
        offerRarity.put(player.getUUID(), minRarity);
        // The screen opens after SCREEN_DELAY_TICKS instead of at once.
        DungeonEvents.sendLater(player, new S2COpenAugmentScreenPayload(choices, getRerollsLeft(player)),
                SCREEN_DELAY_TICKS);
        return true;
    }

    public boolean hasBonusAugment(ServerPlayer player) {
        return bonusAugment.contains(player.getUUID());
    }

    public void handleAugmentPick(ServerPlayer player, int index) {
        if (!AugmentManager.pick(player, index)) return;
        // A bonus pick outside the augment phase stops here and does not open the portal.
        if (bonusAugment.remove(player.getUUID()) && !this.state.waitingForAugmentChoice) return;
        ServerLevel level = player.serverLevel();
        boolean allReady = true;
        for (ServerPlayer p : getRunPlayers(level)) {
            if (AugmentManager.hasPendingChoice(p)) {
                allReady = false;
                break;
            }
        }
        // The portal opens only when no run player has an augment choice left.
        if (allReady) {
            this.state.waitingForAugmentChoice = false;
            openPortal(level);
        }
        updateBossBar(level);
    }

    private void openPortal(ServerLevel level) {
        // Without a layout nothing happens and the portal flag stays false.
        if (layout == null) return;
        // Opening resets any earlier request, so only a request made after this point advances the
        // floor.
        portalOpen = true;
        nextFloorRequested = false;
        DungeonGenerator.openPortal(level, layout);
        DungeonLayout.Room exit = layout.exitRoom;
        level.playSound(null, new BlockPos(exit.cx, layout.baseY + 2, exit.cz),
                SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 1f, 1f);
        for (ServerPlayer player : getRunPlayers(level)) {
            player.sendSystemMessage(Component.translatable("gui.roguelite.portal_open")
                    .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        }
    }

    public void debugKillAll(ServerLevel level) {
        // Discards every tracked mob; clearing the keySet view empties trackedMobs, while mobRoom
        // entries stay until the next floor.
        for (UUID uuid : new HashSet<>(this.aliveWaveMobs)) {
            Mob mob = this.resolveMob(level, uuid);
            if (mob != null) mob.discard();
        }
        this.aliveWaveMobs.clear();
    }

    /**
     * Removing the room's mobs from tracking brings its count to zero, so the next tickRooms
     * clears the room.
     */
    public void debugKillRoom(ServerLevel level, int roomIndex) {
        for (UUID uuid : new HashSet<>(this.aliveWaveMobs)) {
            Integer r = mobRoom.get(uuid);
            if (r == null || r != roomIndex) continue;
            Mob mob = this.resolveMob(level, uuid);
            if (mob != null) mob.discard();
            this.trackedMobs.remove(uuid);
        }
    }

    /**
     * Returns null for mobs with no room entry, such as those added through trackExtraWaveMob.
     */
    public Integer getMobRoom(UUID mob) {
        return mobRoom.get(mob);
    }

    /**
     * Clears mobs and open offers, sets currentWave to floor - 1 and asks for a portal jump. The
     * next tick's advanceFloor builds currentWave + 1 and startNextWave raises the number again;
     * for floor 15, currentWave becomes 14 and the floor built is 15.
     */
    public void debugJumpToFloor(ServerLevel level, int floor) {
        if (!this.state.active) return;
        debugKillAll(level);
        AugmentManager.clearAll(getRunPlayers(level));
        for (ServerPlayer p : getRunPlayers(level)) ArtifactManager.clear(p);
        this.state.waitingForAugmentChoice = false;
        this.state.waitingForArtifactChoice = false;
        this.state.currentWave = Math.max(0, floor - 1);
        portalOpen = true;
        nextFloorRequested = true;
    }

    public void requestNextFloor(ServerPlayer player) {
        // Only a run player can ask, and only while the portal is open; tick acts on the request.
        if (!this.state.active || !portalOpen) return;
        if (!isRunPlayer(player)) return;
        nextFloorRequested = true;
    }

    private void portalBeacon(ServerLevel level) {
        DungeonLayout.Room exit = layout.exitRoom;
        // Four particle bursts are stacked one block apart above the exit room's centre.
        for (int beam = 0; beam < 4; beam++) {
            level.sendParticles(ParticleTypes.REVERSE_PORTAL,
                    exit.cx + 0.5, layout.baseY + 1.5 + beam, exit.cz + 0.5, 4, 1.0, 0.5, 0.3, 0.02D);
        }
    }

    private DungeonLayout planFloor(ServerLevel level, int floor, int slot) {
        // Both wave compositions are drawn before the layout, so the generator can size the combat
        // and exit rooms for the mobs they must hold.
        plannedCombat = new ArrayList<>(WaveWaveComposer.compose(floor, level.random, DUNGEON_BUDGET_MULT));
        plannedExit = new ArrayList<>(WaveWaveComposer.compose(floor, level.random, EXIT_BUDGET_MULT));
        // The exit must fit every boss on a boss floor, or the single guardian on any other floor.
        int bossRooms = DungeonGenerator.isBossFloor(floor) ? bossCount(floor) : 1;
        Set<SpecialRoom> special = EnumSet.noneOf(SpecialRoom.class);
        // Boss floors get no special rooms. Elsewhere, every forced room is added first, then each
        // SpecialRoom is rolled against its own chance in enum order until two are chosen; forced
        // rooms count toward that cap but are never dropped for it.
        if (!DungeonGenerator.isBossFloor(floor)) {
            special.addAll(forcedSpecials);
            for (SpecialRoom s : SpecialRoom.values()) {
                if (special.size() >= 2) break;
                if (level.random.nextDouble() < s.chance) special.add(s);
            }
        }
        forcedSpecials.clear();
        return DungeonGenerator.plan(floor, slot, level.random,
                plannedCombat.size(), plannedExit.size() + bossRooms, special);
    }

    private void advanceFloor(ServerLevel level) {
        // Both portal flags are reset first, so tick does not call advanceFloor again on the next
        // tick.
        nextFloorRequested = false;
        portalOpen = false;
        Telegraphs.clear();
        PoisonManager.clear();

        int floor = this.state.currentWave + 1;
        DungeonLayout old = layout;
        // The new floor goes in the slot the old one does not use, 0 and 1 alternating, so it can
        // be built while players still stand on the old floor.
        int slot = old == null ? 0 : 1 - old.slot;
        layout = planFloor(level, floor, slot);
        DungeonGenerator.build(level, layout, level.random);

        List<ServerPlayer> players = getRunPlayers(level);
        teleportToSpawn(level, players);
        mobRoom.clear();
        // Special-room keys are taken from players as they leave the floor.
        SpecialRooms.removeKeys(players);
        for (ServerPlayer p : players) {
            // Downed players return alive at the new spawn room.
            if (ReviveManager.isDowned(p)) revivePlayer(level, p, layout.spawnRoom);
        }
        // NO_HEAL is read before the curse countdown, so the floor change on which it expires
        // still gives no heal.
        boolean noHeal = curses.containsKey(SpecialRooms.Curse.NO_HEAL);
        tickCursesOnNewFloor(level);
        if (!noHeal) {
            for (ServerPlayer p : players)
                p.heal(p.getMaxHealth() * Math.max(0.1f, FLOOR_HEAL_RATIO - 0.05f * ascension));
        }
        // The old floor is removed only after everyone has been moved off it.
        if (old != null) {
            DungeonGenerator.clear(level, old);
        }

        // Tracking is reset for the new floor; mobRoom was cleared above. The intro countdown then
        // leads into startNextWave.
        this.aliveWaveMobs.clear();
        this.state.totalToSpawn = 0;
        this.state.alreadySpawned = 0;
        this.state.intermissionTicks = FLOOR_INTRO_TICKS;

        level.playSound(null, BlockPos.containing(layout.spawnPoint()),
                SoundEvents.PORTAL_TRAVEL, SoundSource.PLAYERS, 0.4f, 1.2f);
        announceFloor(level, floor);
    }

    private void teleportToSpawn(ServerLevel level, List<ServerPlayer> players) {
        // Players stand in rows of three, 1.5 blocks apart: indices 0 to 2 at x offsets -1.5, 0
        // and 1.5, then index 3 starts a new row 1.5 blocks along z. All face yaw 180.
        Vec3 spawn = layout.spawnPoint();
        int i = 0;
        for (ServerPlayer p : players) {
            double ox = ((i % 3) - 1) * 1.5;
            double oz = (i / 3) * 1.5;
            i++;
            p.teleportTo(level, spawn.x + ox, spawn.y, spawn.z + oz, 180f, 0f);
            p.fallDistance = 0f;
            p.setDeltaMovement(Vec3.ZERO);
        }
    }

    private void announceFloor(ServerLevel level, int floor) {
        // Titles need the layout, since the subtitle shows the floor's theme.
        if (layout == null) return;
        boolean boss = DungeonGenerator.isBossFloor(floor);
        Component title = Component.translatable(boss
                        ? "gui.roguelite.floor_title_boss" : "gui.roguelite.floor_title", floor)
                .withStyle(boss ? ChatFormatting.DARK_RED : ChatFormatting.GOLD, ChatFormatting.BOLD);
        MutableComponent subtitle = Component.translatable(layout.theme.translationKey())
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
        // From ascension 1 upward, the ascension level is added to the subtitle.
        if (ascension > 0) {
            subtitle.append(Component.literal("  \u2726 ").withStyle(ChatFormatting.LIGHT_PURPLE))
                    .append(Component.translatable("gui.roguelite.ascension_short", ascension)
                            .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        for (ServerPlayer player : getRunPlayers(level)) {
            player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 15));
            player.connection.send(new ClientboundSetTitleTextPacket(title));
            player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
        }
    }

    /** Invoque un sbire au plus pres d'un boss, avec les memes modificateurs qu'une vague. */
    public void spawnBossMinion(ServerLevel level, Mob boss) {
        // Picks RUNNER or NORMAL at even odds.
        spawnBossMinion(level, boss, level.random.nextBoolean() ? WaveMobRole.RUNNER : WaveMobRole.NORMAL);
    }

    public int getBossMinionsSpawned() { return bossMinionsSpawned; }

    public void spawnBossMinion(ServerLevel level, Mob boss, WaveMobRole minionRole) {
        // Minions use the current floor, at least 1, and the team's difficulty multiplier, like
        // wave mobs.
        if (!this.state.active) return;
        Mob minion = WaveMobFactory.create(level, minionRole,
                Math.max(1, this.state.currentWave), getTeamDifficultyMultiplier(level));
        if (minion == null) return;
        // They appear 3 blocks from the boss at a random angle, or on the boss's own position if
        // that spot collides.
        double angle = level.random.nextDouble() * Math.PI * 2;
        minion.moveTo(boss.getX() + Math.cos(angle) * 3, boss.getY(), boss.getZ() + Math.sin(angle) * 3,
                level.random.nextFloat() * 360f, 0);
        if (!level.noCollision(minion)) minion.moveTo(boss.getX(), boss.getY(), boss.getZ());
        minion.addTag(WAVE_MOB_TAG);
        minion.setPersistenceRequired();
        // Minions are tracked and tied to the boss's room, or the exit room when the boss has
        // none, but are not added to totalToSpawn; the bar's progress is clamped at 1 for that
        // reason.
        if (level.addFreshEntity(minion)) {
            bossMinionsSpawned++;
            this.trackedMobs.put(minion.getUUID(), minion);
            Integer room = mobRoom.get(boss.getUUID());
            mobRoom.put(minion.getUUID(), room != null ? room : layout.exitRoom.index);
            level.sendParticles(ParticleTypes.SOUL, minion.getX(), minion.getY() + 1,
                    minion.getZ(), 12, 0.4, 0.6, 0.4, 0.02D);
        }
    }

    /**
     * The mob is tracked without a room entry or tag, so rooms do not wait for it, it is not kept
     * inside a room, and it targets by AGGRO_RANGE.
     */
    public void trackExtraWaveMob(Mob mob) {
        this.trackedMobs.put(mob.getUUID(), mob);
    }

    public void onReviveZombieKilled(ServerLevel level) {
        this.updateBossBar(level);
    }

    /**
     * Takes the highest run player's multiplier, at least 1.0, with 0.5 more for DEFI_MORTEL, then
     * applies BRUTAL (x1.35) and 1 + 0.15 per ascension level. A top of 1.2 with BRUTAL at
     * ascension 2 gives 1.2 * 1.35 * 1.3 = 2.106.
     */
    private double getTeamDifficultyMultiplier(ServerLevel level) {
        double maxDiff = 1.0D;
        for (ServerPlayer p : getRunPlayers(level)) {
            RunPlayerStats stats = RunPlayerStatsManager.get(p);
            double playerDiff = stats.getDifficultyMultiplier();
            if (ArtifactManager.hasArtifact(p, ArtifactType.DEFI_MORTEL)) {
                playerDiff += 0.50D;
            }
            if (playerDiff > maxDiff) maxDiff = playerDiff;
        }
        if (curses.containsKey(SpecialRooms.Curse.BRUTAL)) maxDiff *= 1.35D;
        return maxDiff * (1.0D + 0.15D * ascension);
    }

    /**
     * Returns a percent. Below floor 3 only the ascension term applies (3 per level); from floor 3
     * the chance starts at 5 and grows 0.3 per floor, so floor 13 gives 8 at ascension 0.
     */
    private double getBaseEliteChance(int wave) {
        if (wave < 3) return 3.0D * ascension;
        return 5.0D + (wave - 3) * 0.3D + 3.0D * ascension;
    }

    private void cleanupTrackedMobs(ServerLevel level) {
        Iterator<Map.Entry<UUID, Mob>> iterator = this.trackedMobs.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Mob> entry = iterator.next();
            // The lookup falls back to the stored reference, so a mob missing from the level stays
            // tracked until it is dead or removed with a destroying reason.
            Mob mob = this.resolveMob(level, entry.getKey());
            if (mob == null) {
                iterator.remove();
                continue;
            }

            // The stored reference is refreshed with the level's current entity for the next tick.
            entry.setValue(mob);
            // An unloaded mob, whose removal reason does not destroy it, stays tracked and still
            // counts toward its room.
            if (mob.isDeadOrDying() || (mob.isRemoved() && mob.getRemovalReason() != null && mob.getRemovalReason().shouldDestroy())) {
                iterator.remove();
            }
        }
    }

    private Mob resolveMob(ServerLevel level, UUID uuid) {
        // The level's live entity is used when present, otherwise the last stored reference.
        Entity entity = level.getEntity(uuid);
        if (entity instanceof Mob mob) {
            return mob;
        }

        return this.trackedMobs.get(uuid);
    }

    /** Cible : le joueur le plus proche dans la salle du mob ; sans salle, le plus proche a portee. */
    private void tickWaveMobs(ServerLevel level) {
        // Iterates over a copy, since killing a mob below can end up changing tracking.
        for (UUID uuid : new HashSet<>(this.aliveWaveMobs)) {
            Mob mob = this.resolveMob(level, uuid);
            if (mob == null || !mob.isAlive()) continue;
            // Burning is removed each tick unless FireSwordManager records an owner for the fire
            // on this mob.
            if (FireSwordManager.getOwner(mob.getUUID()) == null) {
                mob.clearFire(); mob.setRemainingFireTicks(0);
            }

            Integer r = mobRoom.get(uuid);
            DungeonLayout.Room room = (r == null || r < 0 || r >= layout.rooms.size())
                    ? null : layout.rooms.get(r);
            // Mobs with a room only target players inside that room; mobs without one target the
            // nearest run player within AGGRO_RANGE.
            ServerPlayer target = room == null ? getNearestRunPlayer(level, mob, AGGRO_RANGE)
                    : getNearestPlayerInRoom(level, mob, room);
            if (target != null) {
                if (mob.getTarget() != target) mob.setTarget(target);
                // Summoner elites only summon while their room is locked and they have a target.
                if (room != null && room.locked && EliteAffixes.has(mob, EliteAffix.SUMMONER)) {
                    tickSummoner(level, mob, room);
                }
            } else {
                if (mob.getTarget() != null) mob.setTarget(null);
                // Sans cible, le mob regagne le centre de sa salle.
                if (room != null && this.tickCounter % 20 == 0 && !room.containsXZ(mob.getX(), mob.getZ())) {
                    // Every 20 ticks an idle mob outside its room is sent back toward the room
                    // centre.
                    mob.getNavigation().moveTo(room.cx + 0.5, layout.baseY + 1, room.cz + 0.5, 1.0D);
                }
            }
            // A mob more than 8 blocks below the floor level is killed so that its room can still
            // be cleared.
            if (mob.getY() < layout.baseY - 8) mob.kill();
        }
    }

    /** Invocateur : 2 coureurs par appel, au plus 3 invocations vivantes. */
    private void tickSummoner(ServerLevel level, Mob summoner, DungeonLayout.Room room) {
        // The cooldown lives in the mob's persistent data and only drops on calls made while
        // summoning is allowed, so it pauses whenever the room is unlocked or the mob has no
        // target.
        CompoundTag data = summoner.getPersistentData();
        int cd = data.getInt("rl_summon_cd");
        if (cd > 0) {
            data.putInt("rl_summon_cd", cd - 1);
            return;
        }
        String ownerTag = "roguelite_summon_of_" + summoner.getUUID();
        long alive = this.trackedMobs.values().stream()
                .filter(m -> m.isAlive() && m.getTags().contains(ownerTag)).count();
        // At most three of this summoner's spawns may be alive, counted by the owner tag; at
        // three, no cooldown starts and the check repeats on the next call.
        if (alive >= 3) return;
        // The 160-call cooldown starts before spawning, even if every spawn below then fails.
        data.putInt("rl_summon_cd", 160);
        level.playSound(null, summoner.blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON,
                SoundSource.HOSTILE, 1f, 1f);
        int floor = Math.max(1, this.state.currentWave);
        for (int i = 0; i < 2; i++) {
            // Summoned runners use 60 percent of the team's difficulty multiplier.
            Mob m = WaveMobFactory.create(level, WaveMobRole.RUNNER, floor,
                    getTeamDifficultyMultiplier(level) * 0.6);
            if (m == null) continue;
            double a = level.random.nextDouble() * Math.PI * 2;
            // Spawns land 1.5 blocks from the summoner, clamped inside the room, or on the
            // summoner itself if that spot collides.
            double x = Mth.clamp(summoner.getX() + Math.cos(a) * 1.5,
                    room.minX() + 0.5, room.maxX() + 0.5);
            double z = Mth.clamp(summoner.getZ() + Math.sin(a) * 1.5,
                    room.minZ() + 0.5, room.maxZ() + 0.5);
            m.moveTo(x, summoner.getY(), z, level.random.nextFloat() * 360f, 0);
            if (!level.noCollision(m)) m.moveTo(summoner.getX(), summoner.getY(), summoner.getZ());
            m.addTag(WAVE_MOB_TAG);
            m.addTag(ownerTag);
            m.setPersistenceRequired();
            // Summons are tied to the summoner's room, so the room stays locked until they are
            // dead too.
            if (level.addFreshEntity(m)) {
                this.trackedMobs.put(m.getUUID(), m);
                mobRoom.put(m.getUUID(), room.index);
                level.sendParticles(ParticleTypes.SOUL, m.getX(), m.getY() + 0.8, m.getZ(),
                        10, 0.3, 0.5, 0.3, 0.02D);
            }
        }
    }

    /**
     * Cibles d'un boss : joueurs du run ni spectateurs ni a terre, dans sa salle ;
     * sans salle connue, ceux a portee d'aggro.
     */
    public List<ServerPlayer> getBossTargets(ServerLevel level, Mob mob) {
        // The boss's room is only used when the layout exists and the index is within it.
        Integer r = mobRoom.get(mob.getUUID());
        DungeonLayout.Room room = (layout == null || r == null || r < 0 || r >= layout.rooms.size())
                ? null : layout.rooms.get(r);
        List<ServerPlayer> out = new ArrayList<>();
        // Outside a run, candidates are the players in the boss's box grown by 18, 6, 18; in a
        // run, they are the run players.
        for (ServerPlayer p : state.active ? getRunPlayers(level)
                : level.getEntitiesOfClass(ServerPlayer.class, mob.getBoundingBox().inflate(18, 6, 18))) {
            // Spectators and downed players are skipped; the rest must be in the room, or within
            // AGGRO_RANGE when no room is known.
            if (p.isSpectator() || ReviveManager.isDowned(p)
                    || (room != null ? !room.containsXZ(p.getX(), p.getZ()) : mob.distanceToSqr(p) > AGGRO_RANGE * AGGRO_RANGE))
                continue;
            out.add(p);
        }
        return out;
    }

    /** Nombre de boss d'un etage de boss, selon le palier (etage / 10) et le type de boss. */
    public static int bossCount(int floor) {
        // Tier is floor / 10, at least 1. Kinds other than 0 add one boss every three tiers:
        // floors 10 to 39 give 1 and 40 to 69 give 2. Kind 0 gives 1 up to tier 2, then tier - 1:
        // floor 30 gives 2 and floor 50 gives 4.
        int tier = Math.max(1, floor / 10);
        if (WaveMobFactory.bossKindForFloor(floor) != 0) return 1 + (tier - 1) / 3;
        return tier <= 2 ? 1 : tier - 1;
    }

    /**
     * Picks the closest eligible player standing in the room by squared distance; spectators,
     * downed players and those with isVoileOmbreActive are skipped.
     */
    private ServerPlayer getNearestPlayerInRoom(ServerLevel level, Mob mob, DungeonLayout.Room room) {
        ServerPlayer nearest = null;
        double bestDist = Double.MAX_VALUE;
        for (ServerPlayer player : getRunPlayers(level)) {
            if (player.isSpectator() || ReviveManager.isDowned(player)) continue;
            if (ArtifactManager.isVoileOmbreActive(player.getUUID())) continue;
            if (!room.containsXZ(player.getX(), player.getZ())) continue;
            double dist = mob.distanceToSqr(player);
            if (dist < bestDist) {
                bestDist = dist;
                nearest = player;
            }
        }

        return nearest;
    }

    /**
     * The best distance starts at range squared, so only players within range can be chosen.
     */
    private ServerPlayer getNearestRunPlayer(ServerLevel level, Mob mob, double range) {
        ServerPlayer nearest = null;
        double bestDist = range * range;
        for (ServerPlayer player : getRunPlayers(level)) {
            if (ReviveManager.isDowned(player)) continue;
            if (ArtifactManager.isVoileOmbreActive(player.getUUID())) continue;
            double dist = mob.distanceToSqr(player);
            if (dist < bestDist) {
                bestDist = dist;
                nearest = player;
            }
        }
        return nearest;
    }

    /**
     * Players are compared by UUID, and only against the current run list for the player's own
     * level.
     */
    public boolean isRunPlayer(ServerPlayer player) {
        for (ServerPlayer p : getRunPlayers(player.serverLevel())) {
            if (p.getUUID().equals(player.getUUID())) return true;
        }
        return false;
    }

    /** Liste immuable des joueurs du run sur ce level. */
    public List<ServerPlayer> getRunPlayersPublic(ServerLevel level) {
        return List.copyOf(getRunPlayers(level));
    }

    /** Verifie si tous les joueurs du run sont downed; si oui, declenche la defaite. */
    public void checkForTeamWipe(ServerLevel level) {
        // An empty run list also counts as a wipe, so the run ends as a loss when no run player is
        // found in this level.
        boolean allDowned = true;
        for (ServerPlayer player : getRunPlayers(level)) {
            if (!ReviveManager.isDowned(player)) {
                allDowned = false;
                break;
            }
        }

        if (allDowned) {
            finishRunAsLoss(level);
        }
    }

    /**
     * Food is kept full every tick; with natural regeneration off, hunger plays no part in a run.
     */
    private void tickRunPlayers(ServerLevel level) {
        for (ServerPlayer player : getRunPlayers(level)) {
            player.getFoodData().setFoodLevel(20);
            player.getFoodData().setSaturation(20f);
            player.getFoodData().setExhaustion(0f);
            // Archer : carquois regarni s'il n'a plus de fleches.
            if (RunClassManager.isArcher(player)) {
                // An archer who has no arrow anywhere in the inventory gets 64 more.
                boolean hasArrow = false;
                for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                    if (player.getInventory().getItem(i).is(Items.ARROW)) {
                        hasArrow = true;
                        break;
                    }
                }
                if (!hasArrow) {
                    player.getInventory().add(new ItemStack(Items.ARROW, 64));
                }
            }
            // Players who fall more than 8 blocks below the floor are moved back to the spawn
            // point; spectators are left alone.
            if (layout != null && player.getY() < layout.baseY - 8 && !player.isSpectator()) {
                Vec3 spawn = layout.spawnPoint();
                player.teleportTo(level, spawn.x, spawn.y, spawn.z, player.getYRot(), player.getXRot());
                player.fallDistance = 0f;
            }
        }
    }

    private void disableNaturalRegeneration(ServerLevel level) {
        // The current value is saved before it is turned off, so restoreNaturalRegeneration can
        // put it back.
        previousNaturalRegeneration = level.getGameRules()
                .getRule(GameRules.RULE_NATURAL_REGENERATION).get();
        level.getGameRules().getRule(GameRules.RULE_NATURAL_REGENERATION).set(false, level.getServer());
    }

    private void restoreNaturalRegeneration(ServerLevel level) {
        level.getGameRules().getRule(GameRules.RULE_NATURAL_REGENERATION).set(previousNaturalRegeneration, level.getServer());
    }

    /**
     * Inventories are cleared before class selection, so the class kit and start items given later
     * are all the player carries.
     */
    private void clearPlayersForRun(ServerLevel level) {
        for (ServerPlayer player : getRunPlayers(level)) {
            player.setGameMode(GameType.SURVIVAL);
            player.fallDistance = 0f;
            player.getInventory().clearContent();
            player.setHealth(player.getMaxHealth());
            player.getFoodData().setFoodLevel(20);
            player.getFoodData().setSaturation(20f);
            player.getFoodData().setExhaustion(0f);
        }
    }

    /** Aligne les joueurs de la barre de boss sur les joueurs du run. */
    private void syncPlayers(ServerLevel level) {
        // Every run player is added to the bar each tick; viewers who are no longer run players
        // are gathered first and removed afterwards, so the viewer list is not changed while it is
        // being read.
        Set<UUID> currentPlayers = new HashSet<>();
        for (ServerPlayer player : getRunPlayers(level)) {
            currentPlayers.add(player.getUUID());
            this.bossBar.addPlayer(player);
        }

        List<ServerPlayer> toRemove = new ArrayList<>();
        for (ServerPlayer player : this.bossBar.getPlayers()) {
            if (!currentPlayers.contains(player.getUUID())) {
                toRemove.add(player);
            }
        }
        toRemove.forEach(this.bossBar::removePlayer);
    }

    /**
     * The bar shows one state at a time, checked in order: class choice, artifact choice, augment
     * choice, open portal, intro countdown, then live combat.
     */
    private void updateBossBar(ServerLevel level) {
        if (!this.state.active) {
            this.bossBar.setVisible(false);
            return;
        }

        this.bossBar.setVisible(true);
        this.bossBar.setColor(BossEvent.BossBarColor.RED);

        if (this.state.waitingForClassChoice) {
            this.bossBar.setName(Component.translatable("gui.roguelite.boss_class_select"));
            this.bossBar.setProgress(1.0F);
            return;
        }

        if (this.state.waitingForArtifactChoice) {
            this.bossBar.setName(Component.translatable("gui.roguelite.boss_artifact_select"));
            this.bossBar.setProgress(1.0F);
            return;
        }

        if (this.state.waitingForAugmentChoice) {
            this.bossBar.setName(Component.translatable("gui.roguelite.boss_augment_select"));
            this.bossBar.setProgress(1.0F);
            return;
        }

        if (this.portalOpen) {
            this.bossBar.setColor(BossEvent.BossBarColor.PURPLE);
            this.bossBar.setName(Component.translatable("gui.roguelite.boss_portal_open"));
            this.bossBar.setProgress(1.0F);
            return;
        }

        if (this.state.intermissionTicks > 0) {
            this.bossBar.setColor(BossEvent.BossBarColor.YELLOW);
            this.bossBar.setName(Component.translatable("gui.roguelite.boss_floor_enter",
                    this.state.currentWave + 1));
            // Intro progress is the remaining ticks over FLOOR_INTRO_TICKS, so 30 ticks left shows
            // 0.5; the label shows currentWave + 1 because the number only rises when the intro
            // ends.
            this.bossBar.setProgress(Math.max(0.0F, Math.min(1.0F, (float) this.state.intermissionTicks / (float) FLOOR_INTRO_TICKS)));
            return;
        }

        // During combat the bar is the tracked mob count over totalToSpawn, so 6 of 12 shows 0.5;
        // summons and minions can push the count past the total, and the value is clamped at 1.
        int alive = this.aliveWaveMobs.size();
        int total = Math.max(1, this.state.totalToSpawn);
        this.bossBar.setName(Component.translatable("gui.roguelite.boss_wave_active", this.state.currentWave, alive));
        this.bossBar.setProgress(Math.max(0.0F, Math.min(1.0F, (float) alive / (float) total)));
    }

    /**
     * The list is rebuilt on every call from the leader and is empty when the leader is offline or
     * in another level; in coop it is the team list from CoopManager.
     */
    private List<ServerPlayer> getRunPlayers(ServerLevel level) {
        if (this.state.leaderUuid == null) {
            return List.of();
        }

        ServerPlayer leader = level.getServer().getPlayerList().getPlayer(this.state.leaderUuid);
        if (leader == null || leader.serverLevel() != level) {
            return List.of();
        }

        if (CoopManager.isInCoop(leader)) {
            return CoopManager.getTeamPlayers(leader);
        }

        return List.of(leader);
    }
}
