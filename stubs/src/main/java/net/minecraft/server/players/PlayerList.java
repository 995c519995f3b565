// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** The players connected to one server. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) {
                return p;
            }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getScoreboardName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    /** Adds the player to the list and to its level (the level, place and inventory it left last time, if saved), then posts PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        CompoundTag t = io(player, null);
        ServerLevel saved = t == null ? null
                : server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(t.getString("dim"))));
        if (saved != null) {
            player.setLevel(saved);
            player.moveTo(t.getDouble("x"), t.getDouble("y"), t.getDouble("z"), t.getFloat("yrot"), t.getFloat("xrot"));
        }
        if (t != null) player.getInventory().load(t.getList("Inventory", Tag.TAG_COMPOUND));
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        // No join message or login packets are sent here, unlike the game, which announces the
        // player and sends the client the world state.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Posts PlayerLoggedOutEvent, saves the player's level, place and inventory, then takes the player out of the list and its level. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        // Only dimension, position, rotation and inventory are saved here; the game writes the
        // player's whole data, such as health, effects and experience.
        CompoundTag t = new CompoundTag();
        t.putString("dim", player.level().dimension().location().toString());
        t.putDouble("x", player.getX());
        t.putDouble("y", player.getY());
        t.putDouble("z", player.getZ());
        t.putFloat("yrot", player.getYRot());
        t.putFloat("xrot", player.getXRot());
        t.put("Inventory", player.getInventory().save(new ListTag()));
        io(player, t);
        players.remove(player);
        player.stopSeeingAll();
        player.serverLevel().removeEntityNow(player);
    }

    /** Reads (save == null) or writes the player's file in world/playerdata; game-test mock players have none. */
    private CompoundTag io(ServerPlayer player, CompoundTag save) {
        if (player.connection == null || player.connection.isMock()) return null;
        Path file = server.getWorldPath().resolve("playerdata").resolve(player.getUUID() + ".dat");
        try {
            if (save == null) return NbtIo.read(file);
            NbtIo.write(save, file);
            return save;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
