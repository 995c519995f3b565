/*
 * A seal block that reacts only to the rune key. With that item, a server player's use hands the
 * level, position, player and held stack to SpecialRooms.unseal; any other item falls through to
 * the normal interaction without an item.
 */
package com.example.roguelite.block;

import com.example.roguelite.dungeon.SpecialRooms;
import com.example.roguelite.init.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Sceau d'une porte de salle scellée. La clé runique utilisée dessus ouvre toute la salle ; c'est
 * {@link SpecialRooms#unseal} qui consomme la clé et retire les sceaux.
 */
public class SealedDoorBlock extends Block {

    public SealedDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Checked first, so other items behave the same on client and server.
        if (!stack.is(ModItems.RUNE_KEY.get())) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client reports success without calling unseal, so the key is only changed by the
        // server.
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer serverPlayer)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The held stack itself is passed, so any change unseal makes to it lands in the player's
        // hand.
        SpecialRooms.unseal((ServerLevel) level, pos, serverPlayer, stack);
        return ItemInteractionResult.SUCCESS;
    }
}
