// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** /give TARGET ITEM [COUNT] (operators): adds the items to the player's inventory, throws what does not fit. */
public class GiveCommand {
    private GiveCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Takes one player, unlike the game's /give, which takes several targets, and sets no
        // upper limit on count, unlike the game, which refuses more than 100 full stacks.
        dispatcher.register(Commands.literal("give").requires(s -> s.hasPermission(2))
                .then(Commands.argument("targets", EntityArgument.player())
                        .then(Commands.argument("item", ItemArgument.item())
                                .executes(c -> give(c.getSource(), EntityArgument.getPlayer(c, "targets"), ItemArgument.getItem(c, "item"), 1))
                                .then(Commands.argument("count", IntegerArgumentType.integer(1, Integer.MAX_VALUE))
                                        .executes(c -> give(c.getSource(), EntityArgument.getPlayer(c, "targets"),
                                                ItemArgument.getItem(c, "item"), IntegerArgumentType.getInteger(c, "count")))))));
    }

    private static int give(CommandSourceStack source, ServerPlayer player, Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        player.getInventory().add(stack); // splits it into full stacks; what is left did not fit
        player.drop(stack, false);
        source.sendSuccess(() -> Component.literal("Gave " + count + " [" + item + "] to " + player.getScoreboardName()), true);
        return 1;
    }
}
