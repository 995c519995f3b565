/*
 * Scales incoming damage to run players by the run armor stat. The handler checks for a server
 * player in an active run with positive bonus armor and then multiplies the amount by one minus
 * the curve's reduction.
 */
package com.example.roguelite.event;

import com.example.roguelite.combat.RunPlayerStatsManager;
import com.example.roguelite.wave.WaveManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Run armor: vanilla armor is held at 0 during a run, so the run armor stat reduces damage here.
 */
public class RunArmorEvents {

    /**
     * Same curve as the stats overlay: 0.80 × (1 − e^(−armor / 360.67)), e.g. 250 armor → −40 %,
     * never more than −80 %. Runs before RunDownedEvents, which sees the reduced amount.
     */
    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Only players on the server side are affected.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        WaveManager mgr = WaveManager.get(level);
        // Outside an active run, or for players not in it, damage is untouched.
        if (!mgr.isActive() || !mgr.isRunPlayer(player)) return;
        double armor = RunPlayerStatsManager.get(player).getBonusArmor();
        if (armor <= 0) return;
        // Example: 100 armor gives 0.80 × (1 − e^(−0.277)) ≈ 0.19, so 10 damage becomes about 8.1.
        double reduction = 0.80 * (1.0 - Math.exp(-armor / 360.67));
        event.setAmount((float) (event.getAmount() * (1.0 - reduction)));
    }
}
