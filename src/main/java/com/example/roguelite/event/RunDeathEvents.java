/*
 * Ends the active run as a loss when a run player dies; other entities, players outside the run,
 * and levels with no active run are ignored.
 */
package com.example.roguelite.event;

import com.example.roguelite.wave.WaveManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class RunDeathEvents {

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        WaveManager mgr = WaveManager.get(level);
        // Both checks are needed: a non-run player's death must not end someone else's run.
        if (!mgr.isActive() || !mgr.isRunPlayer(player)) return;

        // Joueur mort pendant la run : la run se termine en défaite.
        mgr.finishRunAsLoss(level);
    }
}
