/*
 * Keeps run statistics per player in a static map keyed by UUID. The damage and death handlers
 * update a player's record only while that player's level has an active WaveManager run that
 * includes them. start replaces a player's record and stamps the current game time, get creates
 * one lazily, and toArray flattens it together with the elapsed seconds. The handlers are instance
 * methods, so they fire only for a registered instance.
 */
package com.example.roguelite.run;

import com.example.roguelite.entity.WaveMobFactory;
import com.example.roguelite.wave.WaveManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Statistiques de la run en cours (kills, élites, dégâts, chambres…). Alimenté
 * via les events de dégâts et de mort, remis à zéro par {@link #start}.
 * Le temps est mesuré à partir des ticks serveur.
 */
public final class RunStatsTracker {

    public static final class Stats {
        public int kills;
        public int elites;
        public int bosses;
        public int downs;
        public int rooms;
        public int chests;
        public float damageDealt;
        public float damageTaken;
        public long startTick;
    }

    private static final Map<UUID, Stats> STATS = new HashMap<>();

    public static void start(ServerPlayer p) {
        Stats s = new Stats();
        s.startTick = p.serverLevel().getGameTime();
        STATS.put(p.getUUID(), s);
    }

    public static Stats get(ServerPlayer p) {
        // Creates a record on first access and starts the clock at that moment. Reading a player
        // for whom start was never called therefore also begins tracking them.
        return STATS.computeIfAbsent(p.getUUID(), u -> {
            Stats s = new Stats();
            s.startTick = p.serverLevel().getGameTime();
            return s;
        });
    }

    /** Pack {kills, elites, bosses, dmgDealt, dmgTaken, downs, rooms, chests, seconds}. */
    public static int[] toArray(ServerPlayer p) {
        Stats s = get(p);
        // Elapsed ticks are divided by 20 ticks per second and truncated, for example 1210 ticks
        // gives 60. The result is clamped to 0 if the stored start lies after the current game
        // time.
        int seconds = (int) Math.max(0, (p.serverLevel().getGameTime() - s.startTick) / 20L);
        return new int[]{
                s.kills, s.elites, s.bosses, Math.round(s.damageDealt), Math.round(s.damageTaken),
                s.downs, s.rooms, s.chests, seconds
        };
    }

    private static boolean inRun(ServerPlayer p) {
        if (!(p.level() instanceof ServerLevel sl)) return false;
        WaveManager wm = WaveManager.get(sl);
        return wm.isActive() && wm.isRunPlayer(p);
    }

    @SubscribeEvent
    public void onDamage(LivingDamageEvent.Post event) {
        LivingEntity target = event.getEntity();
        // Only damage from a player to a non-player counts as dealt. Player-versus-player hits
        // still add to the victim's damageTaken but never to the attacker's damageDealt.
        if (event.getSource().getEntity() instanceof ServerPlayer attacker && !(target instanceof ServerPlayer)) {
            if (inRun(attacker)) get(attacker).damageDealt += event.getNewDamage();
        }
        if (target instanceof ServerPlayer victim && inRun(victim)) {
            get(victim).damageTaken += event.getNewDamage();
        }
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        // Only Mob deaths whose source entity is a player in the run are counted. A mob that is
        // both elite and tagged as giant boss increments kills, elites and bosses together.
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer) || !inRun(killer)) return;
        Stats s = get(killer);
        s.kills++;
        if (WaveMobFactory.isElite(mob)) s.elites++;
        if (mob.getTags().contains("roguelite_giant_boss")) s.bosses++;
    }
}
