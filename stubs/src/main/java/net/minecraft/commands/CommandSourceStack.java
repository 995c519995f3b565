// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Who runs a command: server, level, entity (or none), permission level, and where feedback goes. */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Entity entity;
    private final int permissionLevel;
    private final Consumer<Component> output;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, int permissionLevel, Consumer<Component> output) {
        this(server, level, entity, permissionLevel, output, false);
    }
    private CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, int permissionLevel, Consumer<Component> output, boolean silent) {
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.output = output;
        this.silent = silent;
    }

    public CommandSourceStack withPermission(int level) { return new CommandSourceStack(server, this.level, entity, level, output, silent); }
    public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(server, level, entity, permissionLevel, output, true); }

    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    public Entity getEntity() { return entity; }
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }
    public boolean isPlayer() { return entity instanceof ServerPlayer; }
    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored; Minecraft also sends the message to operators when it is true
        // and admin command feedback is on.
        if (!silent) output.accept(message.get());
    }
    public void sendFailure(Component message) {
        if (!silent) output.accept(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
    public void sendSystemMessage(Component message) {
        if (!silent) output.accept(message);
    }

    @Override public Collection<String> getOnlinePlayerNames() {
        List<String> names = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) names.add(p.getScoreboardName());
        return names;
    }
}
