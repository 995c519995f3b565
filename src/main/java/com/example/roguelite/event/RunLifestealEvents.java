/*
 * Heals a run player by a share of the damage they deal to non-player entities. It listens to the
 * post-damage event, so only damage that was actually applied counts. The credited player is the
 * source's entity when that is a server player; for fire-tick damage with no such player, it is
 * the player FireSwordManager records as owner of the target's fire. The percent is the player's
 * own lifesteal stat plus half of each nearby teammate's stat when that teammate holds the
 * vampiric aura artifact. Nothing heals outside an active run, or when the player is dead or
 * downed.
 */
package com.example.roguelite.event;

import com.example.roguelite.artifact.ArtifactManager;
import com.example.roguelite.artifact.ArtifactType;
import com.example.roguelite.combat.FireSwordManager;
import com.example.roguelite.combat.RunPlayerStatsManager;
import com.example.roguelite.coop.CoopManager;
import com.example.roguelite.revive.ReviveManager;
import com.example.roguelite.wave.WaveManager;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Vol de vie : soigne le joueur d'un pourcentage des dégâts qu'il inflige, quelle que soit la
 * source (épée, flèche, artefact, aura, épines, poison, brûlure).
 */
public class RunLifestealEvents {

    /** Aura Vampirique range in blocks. */
    private static final double AURA_RANGE = 8.0;

    /**
     * Post, so only damage that landed heals. Burn damage has no attacker: the player who set
     * the fire is credited.
     */
    @SubscribeEvent
    public void onDamageDealt(LivingDamageEvent.Post event) {
        float dealt = event.getNewDamage();
        if (dealt <= 0) return;
        LivingEntity target = event.getEntity();
        // Player targets are skipped, so hitting a teammate never heals; the same check binds the
        // server level the fire-owner lookup needs and drops client-side events.
        if (target instanceof Player || !(target.level() instanceof ServerLevel level)) return;
        ServerPlayer player = event.getSource().getEntity() instanceof ServerPlayer sp ? sp : null;
        // Only fire ticks fall back to the fire owner; other damage without a player source ends
        // at the null check below.
        if (player == null && event.getSource().is(DamageTypes.ON_FIRE)) {
            UUID owner = FireSwordManager.getOwner(target.getUUID());
            if (owner != null) player = level.getServer().getPlayerList().getPlayer(owner);
        }
        if (player == null || !player.isAlive() || ReviveManager.isDowned(player)) return;
        // The fire owner may stand in a different level from the target, so the run check uses the
        // player's own level, not the target's.
        if (!(player.level() instanceof ServerLevel playerLevel)) return;
        WaveManager mgr = WaveManager.get(playerLevel);
        if (!mgr.isActive() || !mgr.isRunPlayer(player)) return;

        double percent = RunPlayerStatsManager.get(player).getLifestealPercent();
        // Aura Vampirique : chaque allié proche qui la porte donne 50 % de son vol de vie.
        for (ServerPlayer mate : CoopManager.getTeamPlayers(player)) {
            // mate != player keeps the player's own stat from counting twice; comparing squared
            // distances avoids a square root, so 8 blocks becomes 64.
            if (mate != player && mate.level() == player.level()
                    && mate.distanceToSqr(player) <= AURA_RANGE * AURA_RANGE
                    && ArtifactManager.hasArtifact(mate, ArtifactType.AURA_VAMPIRIQUE)) {
                // Example: own stat 10 and one aura mate at 20 gives 10 + 20 * 0.5 = 20 percent.
                percent += RunPlayerStatsManager.get(mate).getLifestealPercent() * 0.5;
            }
        }
        if (percent > 0) {
            // percent is in percent units: 6 damage at 20 heals 6 * 20 / 100 = 1.2 health; a total
            // of 0 or less heals nothing.
            player.heal((float) (dealt * percent / 100.0));
        }
    }
}
