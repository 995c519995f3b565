/*
 * Cancels both the item drops and the experience drop of any entity the level's WaveManager
 * reports as a wave mob. Both handlers share one check, and other mobs drop as usual.
 */
package com.example.roguelite.event;

import com.example.roguelite.wave.WaveManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;

/**
 * Wave mobs drop no vanilla loot and no experience: run rewards come from chests, cards and
 * coins, and the inventory and XP are restored when the run ends.
 */
public class RunLootEvents {

    @SubscribeEvent
    public void onDrops(LivingDropsEvent event) {
        if (isWaveMob(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public void onExperienceDrop(LivingExperienceDropEvent event) {
        if (isWaveMob(event.getEntity())) event.setCanceled(true);
    }

    private static boolean isWaveMob(LivingEntity entity) {
        // The pattern fails on a client level, so the WaveManager is only looked up server-side
        // and client events never cancel anything.
        return entity.level() instanceof ServerLevel level && WaveManager.get(level).isWaveMob(entity);
    }
}
