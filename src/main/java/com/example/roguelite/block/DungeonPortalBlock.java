/*
 * A block with a single behaviour: a non-spectating server player standing inside it asks the
 * level's WaveManager for the next floor. Mobs, items and client-side calls fall through the guard
 * and cause nothing.
 */
package com.example.roguelite.block;

import com.example.roguelite.wave.WaveManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Portail de sortie d'étage : un joueur du run qui y entre demande l'étage suivant. Les mobs et
 * les objets le traversent sans effet.
 */
public class DungeonPortalBlock extends Block {

    public DungeonPortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Only the server acts. WaveManager checks the run, the open portal and membership, and
        // changes the floor on its next tick.
        if (!(level instanceof ServerLevel serverLevel) || !(entity instanceof ServerPlayer player)
                || player.isSpectator()) return;
        // The block calls this on every tick the player overlaps it, so the same request can
        // arrive many times while they stand in the portal.
        WaveManager.get(serverLevel).requestNextFloor(player);
    }
}
