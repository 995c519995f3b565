/*
 * Advances the level's WaveManager and then the boss telegraphs after every server level tick, and
 * fireproofs and pins any wave mob that joins a server level while a wave is active.
 */
package com.example.roguelite.wave;

import com.example.roguelite.entity.boss.Telegraphs;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class WaveEvents {
    @SubscribeEvent
    public void onLevelTick(LevelTickEvent.Post event) {
        // Client levels fail this match, so wave state only advances on the server.
        if (event.getLevel() instanceof ServerLevel level) {
            WaveManager.get(level).tick(level);
            Telegraphs.tick(level);
        }
    }

    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        WaveManager mgr = WaveManager.get(level);
        // With no active wave, joining entities are left untouched.
        if (!mgr.isActive()) return;

        Entity entity = event.getEntity();
        // Wave mobs join without burning and are kept from despawning
        if (entity instanceof Mob mob && mgr.isWaveMob(mob)) {
            mob.clearFire();
            mob.setRemainingFireTicks(0);
            mob.setPersistenceRequired();
        }
    }
}
