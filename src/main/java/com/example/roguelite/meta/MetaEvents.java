/*
 * Turns a player's permanent-shop levels, read from MetaSavedData, into run bonuses.
 * giveStartItems converts each stored level to an amount through PermanentUpgradeHelper and adds
 * it to the player's RunPlayerStats. It optionally asks the WaveManager for a bonus artifact
 * offer. onLogin creates the player's meta entry on join.
 */
package com.example.roguelite.meta;

import com.example.roguelite.combat.RunPlayerStats;
import com.example.roguelite.combat.RunPlayerStatsManager;
import com.example.roguelite.permanent.PermanentUpgradeHelper;
import com.example.roguelite.wave.WaveManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Bonus de départ achetés dans la boutique permanente.
 */
public class MetaEvents {

    /**
     * Adds the bought armor, health and crit to the run stats and, with the start artifact,
     * offers an artifact choice. Additive: the caller sets health afterwards.
     */
    public static void giveStartItems(ServerPlayer player) {
        PlayerMeta meta = MetaSavedData.get(player.serverLevel()).getOrCreate(player.getUUID());
        RunPlayerStats stats = RunPlayerStatsManager.get(player);
        // Each add stacks on the current stats, so a second call doubles the bonus. In the
        // give-starters test, armor level 2 adds 10, health level 3 adds 6 (the helper's amount
        // times 2) and crit level 1 adds 2.
        stats.addArmor(PermanentUpgradeHelper.getArmorAmount(meta.getStartArmorLevel()));
        // Same amount the shop shows for this level.
        stats.addMaxHealth(PermanentUpgradeHelper.getHealthAmount(meta.getStartHealthLevel()) * 2);
        stats.addCritChance(PermanentUpgradeHelper.getCritPercent(meta.getStartCritLevel()));
        if (meta.hasStartArtifact()) {
            // The offer goes through the WaveManager of the player's current level.
            WaveManager.get(player.serverLevel()).offerBonusArtifact(player);
        }
    }

    /** Every player who joins gets a meta entry. */
    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MetaSavedData.get(player.serverLevel()).getOrCreate(player.getUUID());
        }
    }
}
