/*
 * Stops run players from starting to eat by cancelling the use event for food items during an
 * active run.
 */
package com.example.roguelite.event;

import com.example.roguelite.wave.WaveManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

/**
 * Food plays no part in a run: hunger is held full and the food bar hidden, so run players
 * cannot eat either.
 */
public class RunFoodEvents {

    @SubscribeEvent
    public void onStartEating(LivingEntityUseItemEvent.Start event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        WaveManager mgr = WaveManager.get(level);
        if (!mgr.isActive() || !mgr.isRunPlayer(player)) return;
        // Only items with food properties are blocked; other uses, such as drawing a bow, go
        // ahead.
        if (event.getItem().getFoodProperties(player) != null) {
            // Cancelling the start event means eating never begins, so no food is used up.
            event.setCanceled(true);
        }
    }
}
