/*
 * Persists, per player UUID, what is needed to send a player back after a dungeon run, in saved
 * data attached to the overworld so it survives restarts. stash records an entry and marks the
 * data dirty; restore consumes it, wipes run state and teleports the player back, falling back to
 * world spawn when nothing was stashed. save and load write and read the same fields under a
 * players list, one compound per player.
 */
package com.example.roguelite.dungeon;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Stashes each player's pre-run state (inventory, position, dimension, XP, gamemode)
 * on dungeon entry and restores it on exit. Only the first stash is kept, and none
 * is taken from inside the dungeon.
 */
public class RunReturnData extends SavedData {

    public static final String ID = "roguelite_return";

    /**
     * The dimension is kept as its resource-location string and the game mode as its numeric id,
     * so both round-trip through NBT as plain values.
     */
    private record Entry(String dimension, double x, double y, double z, float yRot, float xRot,
                         ListTag inventory, int xpLevel, float xpProgress, int gameMode) {
    }

    private final Map<UUID, Entry> entries = new HashMap<>();

    /**
     * Always reads the overworld's storage, so every caller shares one instance whatever level it
     * is in; the factory either builds an empty one or loads it from the saved tag.
     */
    public static RunReturnData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(RunReturnData::new, RunReturnData::load), ID);
    }

    private static RunReturnData load(CompoundTag tag, HolderLookup.Provider registries) {
        RunReturnData data = new RunReturnData();
        // NBT type id 10 is the compound tag; each element is one saved player.
        ListTag list = tag.getList("players", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            data.entries.put(e.getUUID("uuid"), new Entry(e.getString("dim"),
                    e.getDouble("x"), e.getDouble("y"), e.getDouble("z"),
                    e.getFloat("yrot"), e.getFloat("xrot"),
                    e.getList("inv", 10), e.getInt("xp_level"), e.getFloat("xp_progress"),
                    e.getInt("game_mode")));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Entry> me : entries.entrySet()) {
            Entry en = me.getValue();
            CompoundTag e = new CompoundTag();
            e.putUUID("uuid", me.getKey());
            e.putString("dim", en.dimension());
            e.putDouble("x", en.x());
            e.putDouble("y", en.y());
            e.putDouble("z", en.z());
            e.putFloat("yrot", en.yRot());
            e.putFloat("xrot", en.xRot());
            e.put("inv", en.inventory());
            e.putInt("xp_level", en.xpLevel());
            e.putFloat("xp_progress", en.xpProgress());
            e.putInt("game_mode", en.gameMode());
            list.add(e);
        }
        tag.put("players", list);
        return tag;
    }

    public boolean has(UUID uuid) {
        return entries.containsKey(uuid);
    }

    /** Stashes the player's state; a no-op if already stashed or already in the dungeon. */
    public void stash(ServerPlayer player) {
        if (entries.containsKey(player.getUUID()) || DungeonDimension.is(player.level())) {
            return;
        }
        ListTag inv = player.getInventory().save(new ListTag());
        entries.put(player.getUUID(), new Entry(
                player.level().dimension().location().toString(),
                player.getX(), player.getY(), player.getZ(),
                player.getYRot(), player.getXRot(),
                inv, player.experienceLevel, player.experienceProgress,
                player.gameMode.getGameModeForPlayer().getId()));
        setDirty();
    }

    /** Restores the stashed state and wipes the run's inventory and effects; without a stash, sends to world spawn. */
    public void restore(ServerPlayer player) {
        MinecraftServer server = player.server;
        // The entry is removed up front, so a second restore for the same player finds no stash
        // and sends them to world spawn instead.
        Entry e = entries.remove(player.getUUID());
        setDirty();
        // Clearing before the load keeps run items from mixing with the restored inventory, and
        // also strips a player without a stash of their run gear.
        player.getInventory().clearContent();
        player.removeAllEffects();
        // Run effects and glowing must not follow the player home.
        player.setGlowingTag(false);
        player.fallDistance = 0;
        // No stash: the player lands at the overworld spawn in survival, with an empty inventory
        // and no XP or game mode restored.
        if (e == null) {
            player.setGameMode(GameType.SURVIVAL);
            ServerLevel overworld = server.overworld();
            BlockPos spawn = overworld.getSharedSpawnPos();
            player.teleportTo(overworld, spawn.getX() + 0.5, spawn.getY(),
                    spawn.getZ() + 0.5, player.getYRot(), player.getXRot());
            return;
        }
        player.getInventory().load(e.inventory());
        player.setExperienceLevels(e.xpLevel());
        player.experienceProgress = e.xpProgress();
        player.setGameMode(GameType.byId(e.gameMode()));
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(e.dimension()));
        ServerLevel target = server.getLevel(key);
        // A dimension that no longer exists, or the dungeon itself, falls back to the overworld at
        // the stored coordinates.
        if (target == null || DungeonDimension.is(target)) {
            target = server.overworld();
        }
        player.teleportTo(target, e.x(), e.y(), e.z(), e.yRot(), e.xRot());
        // Pushes the reloaded inventory contents to the player's client menu.
        player.inventoryMenu.broadcastChanges();
    }
}
