/*
 * Tracks the team War Cry buff as a per-player countdown in a static map, with the damage and
 * attack-speed multipliers exposed as constants for other code to apply. buff sets or overwrites a
 * player's remaining ticks, isBuffed reports a positive count, and clear drops the entry. The tick
 * handler decrements each entry, removes it when the player is offline or dead or the count runs
 * out, and emits ember and angry-villager particles on the players still buffed.
 */
package com.example.roguelite.artifact;

import com.example.roguelite.init.ModParticles;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Suivi du buff Cri de Guerre (équipe) + particules autour des bénéficiaires. */
public final class WarCryFx {

    private static final Map<UUID, Integer> BUFFED = new HashMap<>();

    /** +30% dégâts des joueurs buffés. */
    public static final float DAMAGE_MULT = 1.3F;
    /** +20% vitesse d'attaque. */
    public static final double ATTACK_SPEED_MULT = 1.2;

    public static void buff(ServerPlayer player, int ticks) {
        // Overwrites rather than adds, so a second cry resets the duration instead of extending
        // it; a value of 0 or below makes isBuffed false at once.
        BUFFED.put(player.getUUID(), ticks);
    }

    public static boolean isBuffed(UUID player) {
        return BUFFED.getOrDefault(player, 0) > 0;
    }

    public static void clear(UUID player) {
        BUFFED.remove(player);
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (BUFFED.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<UUID, Integer>> it = BUFFED.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> e = it.next();
            // Decremented before the check; for example, buff(p, 160) keeps isBuffed true for 160
            // ticks, and the entry is removed on the tick its count would reach 0.
            int left = e.getValue() - 1;
            ServerPlayer p = server.getPlayerList().getPlayer(e.getKey());
            if (p == null || !p.isAlive() || left <= 0) {
                it.remove();
                continue;
            }
            e.setValue(left);
            // Embers on every other tick, with an angry-villager mark every tenth tick.
            if (left % 2 == 0) {
                p.serverLevel().sendParticles(ModParticles.PHOENIX_EMBER.get(), p.getX(),
                        p.getY() + 0.2, p.getZ(), 2, 0.3, 0.1, 0.3, 0.0);
            }
            if (left % 10 == 0) {
                p.serverLevel().sendParticles(ParticleTypes.ANGRY_VILLAGER, p.getX(),
                        p.getY() + 2.2, p.getZ(), 1, 0.15, 0.05, 0.15, 0.0);
            }
        }
    }
}
