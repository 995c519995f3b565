/*
 * On every server-level tick this ticks poison, then counts down each bleed entry whose entity is
 * in this level and alive. When the countdown reaches zero, it deals one round of physical damage
 * credited to the entry's owner. Entries for entities in other levels, or dead ones, are skipped
 * without counting down.
 */
package com.example.roguelite.event;

import com.example.roguelite.combat.BleedManager;
import com.example.roguelite.combat.PlayerDamage;
import com.example.roguelite.combat.PoisonManager;
import com.example.roguelite.combat.RunPlayerStatsManager;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Ticks PoisonManager every level tick and runs BleedManager's 1/s proc loop.
 */
public class RunBleedTickEvents {

    @SubscribeEvent
    public void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // no gating like other effects.
        PoisonManager.tick(level);
        java.util.List<UUID> toRemove = new ArrayList<>();
        for (var entry : BleedManager.entries()) {
            Entity e = level.getEntity(entry.getKey());
            // A skipped entry keeps its countdown, so its timer is frozen until the entity is
            // found alive here.
            if (!(e instanceof LivingEntity living) || !living.isAlive()) continue;
            BleedManager.BleedState state = entry.getValue();
            state.ticksUntilNextProc--;
            if (state.ticksUntilNextProc > 0) continue;
            // Resetting to 20 makes a bleed proc once per second at the normal tick rate.
            state.ticksUntilNextProc = 20;
            // Proc damage scales with the owning player's bleed damage bonus
            // (per-stack base 1.0 + bonus), times the number of active stacks.
            net.minecraft.server.level.ServerPlayer owner = level.getServer().getPlayerList().getPlayer(state.ownerUuid);
            double bonusDmg = 0;
            // An owner who is offline adds no bonus, so each stack deals the base 1.0.
            if (owner != null) {
                bonusDmg = RunPlayerStatsManager.get(owner).getBonusBleedDamage();
            }
            // With a bonus of 0.5 and 3 stacks, this gives (1.0 + 0.5) × 3 = 4.5 damage per proc.
            float procDamage = (float) (1.0 + bonusDmg) * state.stacks;
            PlayerDamage.deal(level, owner, living, procDamage, PlayerDamage.Kind.PHYSICAL);
            BleedManager.updateDisplay(living, state.stacks);
        }
    }
}
