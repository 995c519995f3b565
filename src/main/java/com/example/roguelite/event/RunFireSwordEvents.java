/*
 * Adds the igniter's bonus fire damage to each burn tick on a marked mob, and prunes marks every
 * server level tick. onBurn reads the owner from FireSwordManager and their stats from
 * RunPlayerStatsManager. onLevelTick lets FireSwordManager drop marks whose fire has ended.
 */
package com.example.roguelite.event;

import com.example.roguelite.combat.FireSwordManager;
import com.example.roguelite.combat.RunPlayerStatsManager;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Burn of a mob set on fire by a player (procs in RunCombatProcEvents, Chaîne Infernale):
 * the igniter's bonus fire damage is added to each burn tick.
 */
public class RunFireSwordEvents {

    @SubscribeEvent
    public void onBurn(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        // Burning players are never boosted; only non-player entities on the server count.
        if (target instanceof Player || !(target.level() instanceof ServerLevel level)) return;
        // Only the damage source type ON_FIRE counts.
        if (!event.getSource().is(DamageTypes.ON_FIRE)) return;
        UUID ownerUuid = FireSwordManager.getOwner(target.getUUID());
        // Unmarked burns keep their vanilla damage.
        if (ownerUuid == null) return;
        // An offline owner adds nothing; the burn keeps its vanilla damage.
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(ownerUuid);
        if (owner == null) return;
        double bonus = RunPlayerStatsManager.get(owner).getBonusFireDamage();
        if (bonus > 0) {
            // The bonus is added flat: 1 burn damage with a 2.0 bonus becomes 3.
            event.setAmount(event.getAmount() + (float) bonus);
        }
    }

    /** Marks end with the fire, so WaveManager puts out later unowned fires again. */
    @SubscribeEvent
    public void onLevelTick(LevelTickEvent.Post event) {
        // Runs for each server level in turn, so each pass prunes marks of that level's mobs only.
        if (event.getLevel() instanceof ServerLevel level) {
            FireSwordManager.tick(level);
        }
    }
}
