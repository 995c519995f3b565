/*
 * A one-shot chest block with a facing and an open flag. The first server-side interaction writes
 * OPEN true and then hands the position and opener to TreasureChests.open; every later interaction
 * is passed because OPEN stays set. Both properties exist in every state, defaulting to north and
 * closed.
 */
package com.example.roguelite.block;

import com.example.roguelite.dungeon.TreasureChests;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Coffre runique des salles au trésor, de défi et scellées. Il ne s'ouvre qu'une fois : le
 * spectacle de révélation et la récompense sont dans {@link TreasureChests}.
 */
public class RuneChestBlock extends Block {

    /**
     * Stored for placement and rendering; no code in this class reads it.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** Read by the light level in ModBlocks, so every state must have it. */
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    public RuneChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH).setValue(OPEN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here, or setting their defaults in the constructor
        // would throw.
        builder.add(FACING, OPEN);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client only reports success so the hand swings; the flag change and the reward
        // happen on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // An open chest cannot be opened again.
        if (state.getValue(OPEN) || !(player instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;
        // Flag 3 updates neighbours and clients, so the brighter light shows at once.
        level.setBlock(pos, state.setValue(OPEN, true), 3);
        // OPEN is written before this call, so by the time the reveal and reward run the block
        // already reads as open and a repeated click is refused.
        TreasureChests.open((ServerLevel) level, pos, serverPlayer);
        return InteractionResult.SUCCESS;
    }
}
