/*
 * Keeps each player's permanent progression, keyed by UUID, in one world-level saved-data record.
 * get fetches the shared instance from storage, using create for a new world or load to rebuild
 * the map from the "players" list that save writes. Callers read and change entries through
 * getOrCreate, getCopy and set. A change made directly to a live entry reaches disk only after
 * markDirty flags the data.
 */
package com.example.roguelite.meta;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class MetaSavedData extends SavedData {
    public static final String ID = "roguelite_meta";

    /**
     * One record per player UUID. If saved data repeats a UUID, load's put keeps the later entry.
     */
    private final Map<UUID, PlayerMeta> playerData = new HashMap<>();

    public static MetaSavedData create() {
        return new MetaSavedData();
    }

    /**
     * Every key read here must match one that save writes. A missing int key reads as 0 and a
     * missing boolean as false, so a save without some field loads that field at its default.
     * Coins pass through addCoins, which ignores non-positive values, so a stored -5 loads as 0.
     */
    public static MetaSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        MetaSavedData data = new MetaSavedData();
        ListTag players = tag.getList("players", Tag.TAG_COMPOUND);
        for (int i = 0; i < players.size(); i++) {
            CompoundTag entry = players.getCompound(i);
            UUID uuid = entry.getUUID("uuid");
            PlayerMeta meta = new PlayerMeta();
            meta.addCoins(entry.getInt("coins"));
            meta.setCoinBonusLevel(entry.getInt("coin_bonus_level"));
            meta.setReviveLevel(entry.getInt("revive_level"));
            meta.setStartShieldLevel(entry.getInt("start_shield_level"));
            meta.setStartArmorLevel(entry.getInt("start_armor_level"));
            meta.setStartHealthLevel(entry.getInt("start_health_level"));
            meta.setStartCritLevel(entry.getInt("start_crit_level"));
            meta.setStartArtifact(entry.getBoolean("start_artifact"));
            meta.setArcherUnlocked(entry.getBoolean("archer_unlocked"));
            meta.setChadUnlocked(entry.getBoolean("chad_unlocked"));
            meta.setRerollLevel(entry.getInt("reroll_level"));
            data.playerData.put(uuid, meta);
        }
        return data;
    }

    public static MetaSavedData get(ServerLevel level) {
        // Storage always comes from the overworld, so a call made with a level in any dimension
        // returns the same instance.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(new Factory<>(MetaSavedData::create, MetaSavedData::load), ID);
    }

    /**
     * Returns the live stored object, so a caller that changes it directly must call markDirty for
     * the change to be saved. An unknown UUID gets a fresh all-zero record and flags the data
     * dirty.
     */
    public PlayerMeta getOrCreate(UUID uuid) {
        PlayerMeta meta = playerData.get(uuid);
        if (meta == null) {
            meta = new PlayerMeta();
            playerData.put(uuid, meta);
            setDirty();
        }
        return meta;
    }

    /**
     * An unknown UUID also gets a new stored entry here, as getOrCreate adds it before the copy is
     * taken.
     */
    public PlayerMeta getCopy(UUID uuid) {
        return getOrCreate(uuid).copy();
    }

    public void set(UUID uuid, PlayerMeta meta) {
        // Stores a copy, so later edits to the caller's object don't change saved state.
        playerData.put(uuid, meta.copy());
        setDirty();
    }

    /**
     * Lets outside code flag a mutation of an object obtained from getOrCreate.
     */
    public void markDirty() {
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag players = new ListTag();
        // Entries come out in hash-map order, so their order in the saved list is not stable
        // between saves.
        for (Map.Entry<UUID, PlayerMeta> entry : playerData.entrySet()) {
            CompoundTag t = new CompoundTag();
            PlayerMeta meta = entry.getValue();
            t.putUUID("uuid", entry.getKey());
            t.putInt("coins", meta.getCoins());
            t.putInt("coin_bonus_level", meta.getCoinBonusLevel());
            t.putInt("revive_level", meta.getReviveLevel());
            t.putInt("start_shield_level", meta.getStartShieldLevel());
            t.putInt("start_armor_level", meta.getStartArmorLevel());
            t.putInt("start_health_level", meta.getStartHealthLevel());
            t.putInt("start_crit_level", meta.getStartCritLevel());
            t.putBoolean("start_artifact", meta.hasStartArtifact());
            t.putBoolean("archer_unlocked", meta.hasArcherUnlocked());
            t.putBoolean("chad_unlocked", meta.hasChadUnlocked());
            t.putInt("reroll_level", meta.getRerollLevel());
            players.add(t);
        }
        tag.put("players", players);
        return tag;
    }
}
