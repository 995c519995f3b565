/*
 * Stops block breaking and block placing by any server player while the WaveManager of that
 * player's level reports an active run. It also stops right-clicks with a block item in the main
 * hand. It keeps run players from dropping the run sword, bows or arrows by putting a copy back in
 * their inventory. Each handler first narrows the event to a ServerPlayer in a ServerLevel, then
 * asks WaveManager.get(level) for the run state.
 */
package com.example.roguelite.event;

import com.example.roguelite.init.ModItems;
import com.example.roguelite.wave.WaveManager;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Pendant qu'une run est active sur le monde donné : on ne peut pas casser
 * de blocs, ni poser de blocs, et les joueurs de la run ne peuvent pas jeter
 * leurs armes de run.
 */
public class RunBlockRulesEvents {

    @SubscribeEvent
    public void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        // Players outside the run are blocked too, since only isActive is checked here.
        if (!WaveManager.get(level).isActive()) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        if (!WaveManager.get(level).isActive()) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        if (!WaveManager.get(level).isActive()) return;
        // Only a block item in the main hand is refused; right-clicks with any other item, or an
        // empty hand, go through.
        if (player.getMainHandItem().getItem() instanceof BlockItem) event.setCanceled(true);
    }

    @SubscribeEvent
    public void onToss(ItemTossEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        WaveManager mgr = WaveManager.get(level);
        if (!mgr.isActive() || !mgr.isRunPlayer(player)) return;
        // The event entity is the dropped item entity, so its stack is exactly what was thrown.
        ItemStack stack = event.getEntity().getItem();
        if (!isRunWeapon(stack)) return;
        ItemStack returned = stack.copy();
        // The copy goes back into the inventory before the toss is cancelled; if add reports
        // failure, the weapon simply drops.
        if (!player.getInventory().add(returned)) return;
        event.setCanceled(true);
        // The full menu is resent so the client shows the restored stack.
        player.inventoryMenu.sendAllDataToRemote();
        player.displayClientMessage(
                Component.translatable("gui.roguelite.cannot_drop_weapon").withStyle(ChatFormatting.RED), true);
    }

    private static boolean isRunWeapon(ItemStack stack) {
        // The stack is matched by item alone, so any count or damage of these three counts as a
        // run weapon.
        return stack.is(ModItems.RUN_SWORD.get())
                || stack.is(Items.BOW) || stack.is(Items.ARROW);
    }
}
