// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** A parsed player reference: a player name, or @s for the source itself. */
public class EntitySelector {
    private final String playerName;

    public EntitySelector(String playerName) { this.playerName = playerName; }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        if (playerName == null) return source.getPlayerOrException();
        for (ServerPlayer p : source.getServer().getPlayerList().getPlayers())
            if (p.getScoreboardName().equalsIgnoreCase(playerName)) return p;
        throw new CommandSyntaxException("No player was found");
    }
}
