/*
 * Routes two NeoForge events to SpecialRooms: a right-click on a water cauldron in the run level
 * counts as a fountain use, and a tagged key bearer dying while a wave is active drops a key.
 */
package com.example.roguelite.dungeon;

import com.example.roguelite.wave.WaveManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Glue for the special rooms: fountain use and key drops from key bearers.
 */
public class SpecialRoomEvents {

    @SubscribeEvent
    public void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(player.level() instanceof ServerLevel level)
                || !DungeonDimension.isRunLevel(level)) {
            return;
        }
        // Fountain: water cauldrons in the dungeon.
        if (!level.getBlockState(event.getPos()).is(Blocks.WATER_CAULDRON)) {
            return;
        }
        // Cancelling with SUCCESS only when the fountain was used stops the normal cauldron
        // interaction; otherwise the click proceeds as usual.
        if (SpecialRooms.useFountain(level, event.getPos(), player)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Mob mob)
                || !mob.getTags().contains("roguelite_key_bearer")) {
            return;
        }
        if (!(mob.level() instanceof ServerLevel level)
                || !WaveManager.get(level).isActive()) {
            return;
        }
        // Removing the tag before dropping means any further death event for this mob stops at the
        // tag check, so it yields at most one key.
        mob.removeTag("roguelite_key_bearer");
        SpecialRooms.dropKey(level, mob);
    }
}
