/*
 * Plays a three-second phoenix rebirth animation around a player. start records the player with a
 * tick counter of 0 and emits an opening burst of feathers, embers and flames. The tick handler
 * advances each counter and draws a frame through tick, which adds the rising spiral, flapping
 * wings every third tick, an ember crown, periodic sounds and a radial blast near the end. Entries
 * are dropped when the player is offline or dead, or when the counter passes DURATION, and
 * isActive reports whether an entry is still present.
 */
package com.example.roguelite.artifact;

import com.example.roguelite.init.ModParticles;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Animation de renaissance du phénix (60 ticks / 3 s) :
 * un tourbillon de braises incandescentes, des ailes de feu qui battent,
 * puis une explosion radiale vers l'extérieur.
 */
public final class PhoenixFx {

    /**
     * 60 ticks, 3 seconds at 20 ticks per second.
     */
    public static final int DURATION = 60;

    /**
     * Maps player UUID to the last frame drawn; the tick handler is the only code that removes
     * entries.
     */
    private static final Map<UUID, Integer> ACTIVE = new HashMap<>();

    public static void start(ServerPlayer player) {
        // put overwrites any running entry, so calling start again restarts the animation at frame
        // 0.
        ACTIVE.put(player.getUUID(), 0);
        ServerLevel level = player.serverLevel();
        double x = player.getX(), y = player.getY(), z = player.getZ();
        level.playSound(null, x, y, z, SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0F, 1.0F);
        level.playSound(null, x, y, z, SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.0F, 0.6F);
        // Rafale de départ : plumes + braises en cercle
        for (int i = 0; i < 36; i++) {
            // 6.2831855F is 2π as a float, so 36 steps place the particles 10° apart.
            double a = i * 6.2831855F / 36.0F;
            // Random upward speed between 0.15 and 0.5.
            double up = 0.15 + level.random.nextDouble() * 0.35;
            velocity(level, ModParticles.PHOENIX_FEATHER.get(), x, y + 1.0, z, Math.cos(a) * 0.35, up, Math.sin(a) * 0.35);
            // Embers fly outward faster than feathers, 0.5 against 0.35, but rise at only 0.6 of
            // their upward speed.
            velocity(level, ModParticles.PHOENIX_EMBER.get(), x, y + 1.0, z, Math.cos(a) * 0.5, up * 0.6, Math.sin(a) * 0.5);
        }
        level.sendParticles(ParticleTypes.FLAME, x, y + 1.0, z, 30, 0.4, 0.8, 0.4, 0.08);
    }

    public static boolean isActive(UUID id) {
        return ACTIVE.containsKey(id);
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // Skips the player lookup on the usual tick when no animation is running.
        if (ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<UUID, Integer>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> e = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(e.getKey());
            // The counter is advanced before the checks, so tick receives frames 1 to 60 and the
            // entry is removed when the count would reach 61.
            int t = e.getValue() + 1;
            if (player == null || !player.isAlive() || t > DURATION) {
                // Removing through the iterator is what allows entries to be dropped while the map
                // is being walked.
                it.remove();
                continue;
            }
            e.setValue(t);
            tick(player, t);
        }
    }

    private static void tick(ServerPlayer player, int t) {
        ServerLevel level = player.serverLevel();
        double x = player.getX(), y = player.getY(), z = player.getZ();

        // Double tourbillon montant autour du corps
        for (int strand = 0; strand < 2; strand++) {
            // Each strand turns 0.45 radians per tick, and the two stay opposite each other.
            double a = t * 0.45 + strand * Math.PI;
            // Height climbs from 0 to 2.09 blocks every 20 ticks; for example, at t = 10 h is 1.1
            // and the radius below is 0.95 − 0.165 = 0.785, so the spiral narrows as it rises.
            double h = ((t % 20) / 20.0) * 2.2;
            double r = 0.95 - h * 0.15;
            double px = x + Math.cos(a) * r;
            double pz = z + Math.sin(a) * r;
            velocity(level, ModParticles.PHOENIX_EMBER.get(), px, y + h, pz, 0.0, 0.02, 0.0);
            level.sendParticles(ParticleTypes.FLAME, px, y + h, pz, 1, 0.0, 0.0, 0.0, 0.0);
        }

        // Ailes flamboyantes tous les 3 ticks
        if (t % 3 == 0) wings(level, player, t);

        // Couronne de cendres constante
        level.sendParticles(ModParticles.PHOENIX_EMBER.get(), x, y + 1.0, z, 2, 0.3, 0.55, 0.3, 0.0);
        // Small flames on every sixth frame.
        if (t % 6 == 0) level.sendParticles(ParticleTypes.SMALL_FLAME, x, y + 0.9, z, 2, 0.3, 0.5, 0.3, 0.01);

        // Souffle périodique
        if (t % 15 == 0) {
            // Plays at frames 15, 30, 45 and 60, four times in all.
            level.playSound(null, x, y, z, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS,
                    0.35F, 1.4F);
        }

        // t=52 : explosion radiale vers l'extérieur
        if (t == 52) {
            // Frame 52 happens once, eight ticks before the animation ends.
            level.playSound(null, x, y, z, SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.0F, 0.5F);
            // 48 rays 7.5° apart, with a feather on every fourth ray, 12 feathers in all.
            for (int i = 0; i < 48; i++) {
                double a = i * 6.2831855F / 48.0F;
                double cx = Math.cos(a), cz = Math.sin(a);
                velocity(level, ParticleTypes.FLAME, x + cx * 0.5, y + 0.1, z + cz * 0.5,
                        cx * 0.4, 0.01, cz * 0.4);
                velocity(level, ModParticles.PHOENIX_EMBER.get(), x + cx * 0.6, y + 0.15, z + cz * 0.6,
                        cx * 0.55, 0.03, cz * 0.55);
                if (i % 4 == 0) {
                    velocity(level, ModParticles.PHOENIX_FEATHER.get(), x, y + 0.3, z,
                            cx * 0.3, 0.2, cz * 0.3);
                }
            }
        }
    }

    /**
     * Ailes de phénix dans le dos du joueur : 6 plumes par aile, en éventail
     * de -35° à +50°, qui s'ouvrent et se replient selon un battement sinusoïdal.
     */
    private static void wings(ServerLevel level, ServerPlayer player, int t) {
        // Vanilla yaw convention: the facing direction is (−sin yaw, cos yaw), and the right
        // vector used for the wing span is derived from it.
        float yaw = player.getYRot() * Mth.DEG_TO_RAD;
        double fx = -Mth.sin(yaw), fz = Mth.cos(yaw);   // vers l'avant (regard)
        double rx = -Mth.cos(yaw), rz = -Mth.sin(yaw);  // vers l'aile droite
        final int PLUMES = 6;
        // Openness swings between 0.56 and 1.0; smaller values pull the feathers up and back,
        // folding the wing.
        double open = 0.78 + 0.22 * Math.cos(t * 0.3);  // ouverture de l'aile (battement)
        double baseY = player.getY() + 1.3;
        // The wing root sits 0.28 blocks behind the player.
        double bx = player.getX() - fx * 0.28;          // sur le dos
        double bz = player.getZ() - fz * 0.28;
        for (int side = -1; side <= 1; side += 2) {     // -1=gauche, +1=droite
            for (int ray = 0; ray < PLUMES; ray++) {
                // Ray angles run −35°, −18°, −1°, 16°, 33° and 50°, in 17° steps.
                double ang = Math.toRadians(-35 + ray * 17);
                double len = 1.0 + ray * 0.2;           // plumes de plus en plus longues
                // Five to ten points per ray, which is 45 points per wing and 90 per frame.
                int pts = 5 + ray;
                for (int j = 1; j <= pts; j++) {
                    double u = j / (double) pts;
                    double r = len * u;
                    double lat = (0.12 + r * Math.cos(ang)) * open;  // s'évase vers la pointe
                    double up = r * Math.sin(ang) + (1 - open) * 0.6 * u; // repliée : remonte
                    double back = 0.05 + (1 - open) * 0.5 * r;      // repliée : part vers l'arrière
                    // With a count of 0 the offsets become motion, so u, from 0 near the root to 1
                    // at the tip, is handed to the wing particle as its x motion.
                    level.sendParticles(ModParticles.PHOENIX_WING.get(),
                            bx + rx * lat * side - fx * back, baseY + up, bz + rz * lat * side - fz * back,
                            0, u, 0.0, 0.0, 1.0);
                }
            }
            // Plume qui se détache de temps en temps au bout de l'aile
            if (level.random.nextInt(4) == 0) {
                // Uses the last ray's angle and length, 50° and 2.0, so the feather leaves from
                // the wing tip.
                double ang = Math.toRadians(50);
                double len = 2.0;
                double lat = (0.12 + len * Math.cos(ang)) * open;
                level.sendParticles(ModParticles.PHOENIX_FEATHER.get(),
                        bx + rx * lat * side, baseY + len * Math.sin(ang),
                        bz + rz * lat * side, 1, 0.05, 0.05, 0.05, 0.0);
            }
        }
    }

    /** count=0 : le décalage (vx, vy, vz) est utilisé comme vitesse de la particule. */
    private static void velocity(ServerLevel level, ParticleOptions p,
                                 double x, double y, double z, double vx, double vy, double vz) {
        // Speed 1.0 passes the velocity through unscaled.
        level.sendParticles(p, x, y, z, 0, vx, vy, vz, 1.0);
    }
}
