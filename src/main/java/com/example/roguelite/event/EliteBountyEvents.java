package com.example.roguelite.event;

import com.example.roguelite.combat.RunPlayerStats;
import com.example.roguelite.combat.RunPlayerStatsManager;
import com.example.roguelite.entity.WaveMobFactory;
import com.example.roguelite.meta.MetaSavedData;
import com.example.roguelite.wave.WaveManager;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Elite bounty: an elite killed by a run player pays out coins and healing,
 * the coins banked to the MetaSavedData at kill time.
 */
public class EliteBountyEvents {

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        // Pays only for elites killed by a run player during an active wave.
        if (!WaveMobFactory.isElite(mob)) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        WaveManager wm = WaveManager.get(level);
        if (!wm.isActive() || !wm.isRunPlayer(player)) return;

        // The bounty only pays if the player has elite spawn chance; its value scales the coins.
        RunPlayerStats stats = RunPlayerStatsManager.get(player);
        double eliteChance = stats.getEliteSpawnChance();
        // With zero elite spawn chance there is no bounty at all.
        if (eliteChance <= 0) return;

        // Coins scale with the floor (every 4 floors) and the elite spawn chance; heal is 10% max health.
        int coins = 1 + (wm.getCurrentFloor() / 4) + (int) Math.floor(eliteChance);
        // With 20 max health this heals 2; the message shows the heal rounded down.
        float heal = player.getMaxHealth() * 0.10f;

        MetaSavedData meta = MetaSavedData.get(level);
        meta.getOrCreate(player.getUUID()).addCoins(coins);
        // Marked dirty so the coins are saved with the world.
        meta.markDirty();
        player.heal(heal);

        player.displayClientMessage(
                Component.translatable("gui.roguelite.elite_bounty", coins, (int) heal)
                        .withStyle(ChatFormatting.GOLD),
                true);
    }
}
