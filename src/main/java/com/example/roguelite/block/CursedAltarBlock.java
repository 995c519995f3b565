/*
 * Block for the cursed altar: a block state flag records whether it has been used, and server-side
 * interactions without an item are forwarded to SpecialRooms.altarUse only while that flag is
 * false. The flag is registered in the state definition and defaults to false, and it is changed
 * elsewhere, never in this class.
 */
package com.example.roguelite.block;

import com.example.roguelite.dungeon.SpecialRooms;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Autel maudit : le premier clic propose un pacte, le second le scelle (voir
 * {@link SpecialRooms#altarUse}). Un autel utilisé ne répond plus.
 */
public class CursedAltarBlock extends Block {

    /** Set by SpecialRooms once the pact is sealed; read by the light level in ModBlocks. */
    public static final BooleanProperty USED = BooleanProperty.create("used");

    public CursedAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every new altar starts unused; nothing in this class ever sets the flag to true.
        this.registerDefaultState(this.stateDefinition.any().setValue(USED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // USED must be registered here, otherwise setValue in the constructor would throw because
        // the state has no such property.
        builder.add(USED);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client reports success at once so the hand swings, while the pact logic runs only in
        // the server call below.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // altarUse does not check USED itself, so a sealed altar is refused here.
        if (state.getValue(USED) || !(player instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;
        // The cast holds because the client case has already returned, so this level is the server
        // one.
        SpecialRooms.altarUse((ServerLevel) level, pos, serverPlayer);
        return InteractionResult.SUCCESS;
    }
}
