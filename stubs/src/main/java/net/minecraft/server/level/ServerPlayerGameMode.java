// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** A server player's game mode and what it lets the player do to blocks and with items. */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }

    /** A player breaking a block (at once, whatever its hardness): spectators and adventure players can't. */
    public boolean destroyBlock(BlockPos pos) {
        // Adventure players never break blocks here, unlike the game, which lets them when the
        // held item's can_break predicate matches; the game also fires a block-break event first.
        if (gameModeForPlayer == GameType.SPECTATOR || gameModeForPlayer == GameType.ADVENTURE) return false;
        return player.level().playerBreakBlock(player, pos);
    }

    /** A right-click with the held item in the air: the item's use. */
    public InteractionResult useItem(ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR || stack.isEmpty()) return InteractionResult.PASS;
        return stack.getItem().use(player.level(), player, hand);
    }

    /**
     * A right-click on a block: PlayerInteractEvent.RightClickBlock (cancelled: its result), the block's
     * useItemOn with the held item, then, passed on, its useWithoutItem; still passed, a held block item
     * is placed against the clicked face.
     */
    public InteractionResult useItemOn(ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        Level level = player.level();
        BlockPos pos = hit.getBlockPos();
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos));
        if (event.isCanceled()) return event.getCancellationResult();
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        // Sneaking is not checked here, unlike the game, in which a sneaking player holding items
        // skips the block's own use.
        BlockState state = level.getBlockState(pos);
        if (state.useItemOn(stack, level, player, hand, hit) == ItemInteractionResult.SUCCESS) return InteractionResult.SUCCESS;
        if (state.useWithoutItem(level, player, hit) == InteractionResult.SUCCESS) return InteractionResult.SUCCESS;
        // Only block items act here, unlike the game, which calls the held item's useOn for every
        // item; that call is also how the game places block items.
        if (stack.getItem() instanceof BlockItem item && gameModeForPlayer != GameType.ADVENTURE) {
            BlockPos at = pos.offset(hit.getDirection().getStepX(), hit.getDirection().getStepY(), hit.getDirection().getStepZ());
            if (level.playerPlaceBlock(player, at, item.getBlock().defaultBlockState())) {
                if (!player.isCreative()) stack.shrink(1);
                return InteractionResult.SUCCESS;
            }
        }
        return InteractionResult.PASS;
    }

    /** Sets the mode and the abilities that go with it. */
    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) return false;
        gameModeForPlayer = type;
        Abilities a = player.getAbilities();
        boolean creative = type == GameType.CREATIVE, spectator = type == GameType.SPECTATOR;
        // instabuild is left alone here, unlike the game, which sets it for creative and clears it
        // for every other mode.
        a.mayfly = creative || spectator;
        a.flying = spectator || creative && a.flying;
        a.invulnerable = creative || spectator;
        player.onUpdateAbilities();
        return true;
    }
}
