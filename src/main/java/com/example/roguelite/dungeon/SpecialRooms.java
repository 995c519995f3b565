/*
 * Handles player interaction with three special dungeon rooms: a healing fountain, a cursed altar
 * and a sealed vault. The fountain and vault find their room in the current WaveManager layout and
 * set its used flag, so each room fires once. Their effects and messages go to the acting player's
 * coop team, or to the player alone. The altar stores pending pacts in a static map keyed by block
 * position, so a pact must be rolled by one click and accepted by a second click from the same
 * player before it expires. dropKey announces a vault key to every run player, while removeKeys
 * and clearAll wipe leftover keys and pending pacts.
 */
package com.example.roguelite.dungeon;

import com.example.roguelite.artifact.ArtifactManager;
import com.example.roguelite.artifact.ArtifactType;
import com.example.roguelite.augment.AugmentRarity;
import com.example.roguelite.block.CursedAltarBlock;
import com.example.roguelite.combat.RunPlayerStatsManager;
import com.example.roguelite.coop.CoopManager;
import com.example.roguelite.init.ModItems;
import com.example.roguelite.wave.WaveManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/**
 * The three special room types of the dungeon:
 *
 * <ul>
 *   <li><b>Fountain</b> — single use; fully heals the team, clears a few harmful
 *       effects and grants a short regeneration.</li>
 *   <li><b>Cursed altar</b> — one click reveals a Curse (harder dungeon for 3 floors)
 *       and a Reward (stats, an artifact, or an Epic-or-better augment); a second
 *       click within 10 seconds confirms the pact.</li>
 *   <li><b>Locked vault</b> — a sealed room opened with a rune key dropped by a
 *       key-bearing mob; the dropped key glows.</li>
 * </ul>
 */
public final class SpecialRooms {

    private SpecialRooms() {}

    /** Tag marking the mob allowed to drop the vault key. */
    public static final String KEY_BEARER_TAG = "roguelite_key_bearer";

    /**
     * Each curse carries French and English display text. altarUse picks one uniformly at random
     * and passes it to WaveManager.addCurse.
     */
    public enum Curse {
        BRUTAL("Mobs +35% plus forts", "Mobs 35% stronger"),
        FRAGILE("-25% PV max", "-25% max HP"),
        NO_HEAL("Plus de soin entre les etages", "No healing between floors");
        public final String fr; public final String en;
        Curse(String fr, String en) { this.fr = fr; this.en = en; }
    }

    /**
     * applyPactReward consumes these. When an augment or artifact cannot be granted, EPIC_AUGMENT
     * and ARTIFACT fall back to +3 attack damage.
     */
    public enum PactReward {
        EPIC_AUGMENT("Un augment Epique ou mieux au choix", "An Epic-or-better augment of your choice"),
        ARTIFACT("Un artefact", "An artifact"),
        POWER("+3 AD et +10 PV max", "+3 AD and +10 max HP");
        public final String fr; public final String en;
        PactReward(String fr, String en) { this.fr = fr; this.en = en; }
    }

    /** Pending (second-click) altar pact. */
    private record Pact(Curse curse, PactReward reward, long expires, UUID player) {}
    /**
     * Static, so one map is shared by every level. Entries leave only when a pact is accepted or
     * clearAll runs; an expired entry stays until the next click overwrites it.
     */
    private static final Map<BlockPos, Pact> PENDING_PACTS = new HashMap<>();
    /**
     * 200 ticks at 20 ticks per second is 10 seconds. Because the check is expires < now, a click
     * on exactly the expiry tick still accepts.
     */
    private static final int PACT_CONFIRM_TICKS = 200; // 10s to confirm the pact
    public static final int CURSE_FLOORS = 3;

    /**
     * Lowercasing with Locale.ROOT makes tags such as "fr_FR" or "FR_CA" match whatever the server
     * locale is. Every other language gets English.
     */
    static boolean french(ServerPlayer p) {
        return p.clientInformation().language().toLowerCase(Locale.ROOT).startsWith("fr");
    }

    /**
     * Outside coop this returns a one-element list, so the team loops still reach the acting
     * player.
     */
    private static List<ServerPlayer> team(ServerPlayer p) {
        return CoopManager.isInCoop(p) ? CoopManager.getTeamPlayers(p) : List.of(p);
    }

    // ------------------------------------------------------------------ fountain

    /** @return true if a fountain was used (the fountain is replaced by an empty cauldron). */
    public static boolean useFountain(ServerLevel level, BlockPos pos, ServerPlayer player) {
        WaveManager wm = WaveManager.get(level);
        // With no active run or no layout, nothing is consumed and false is returned.
        if (!wm.isActive() || wm.getLayout() == null) return false;
        // Adding 0.5 probes the centre of the block column, so a block on a room edge still
        // resolves to that room.
        DungeonLayout.Room r = wm.getLayout().roomAt(pos.getX() + 0.5, pos.getZ() + 0.5);
        // The used flag is what makes the fountain single-use. It is set before any healing, so a
        // repeat call returns false.
        if (r == null || r.special != SpecialRoom.FOUNTAIN || r.used) return false;
        r.used = true;
        for (ServerPlayer p : team(player)) {
            // Spectators get neither the heal nor the message.
            if (p.isSpectator()) continue;
            p.setHealth(p.getMaxHealth());
            p.removeEffect(MobEffects.POISON);
            p.removeEffect(MobEffects.WITHER);
            p.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            p.removeEffect(MobEffects.WEAKNESS);
            p.clearFire();
            // 20 * 10 = 200 ticks, so 10 seconds of Regeneration I (amplifier 0), non-ambient,
            // with particles and icon shown.
            p.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 20 * 10, 0, false, true, true));
            p.sendSystemMessage(Component.translatable("gui.roguelite.fountain_used", player.getName())
                .withStyle(ChatFormatting.AQUA));
        }
        // Flag 3 triggers neighbour updates and sends the change to clients. The empty cauldron
        // shows that the fountain is spent.
        level.setBlock(pos, Blocks.CAULDRON.defaultBlockState(), 3);
        level.playSound(null, pos, SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS, 1.0F, 1.0F);
        level.playSound(null, pos, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 1.0F, 1.4F);
        level.sendParticles(ParticleTypes.SPLASH, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, 40, 0.4, 0.3, 0.4, 0.2);
        level.sendParticles(ParticleTypes.HEART, pos.getX() + 0.5, pos.getY() + 1.6, pos.getZ() + 0.5, 8, 0.6, 0.4, 0.6, 0.05);
        return true;
    }

    // ------------------------------------------------------------------ cursed altar

    /** Altar use: first click reveals a pact; a second confirm within 10s accepts it. */
    public static void altarUse(ServerLevel level, BlockPos pos, ServerPlayer player) {
        long now = level.getGameTime();
        Pact pact = PENDING_PACTS.get(pos);
        boolean fr = french(player);
        // A fresh offer is rolled when no pact is stored, it has expired, or it belongs to someone
        // else. So a second player clicking replaces the first player's offer. Example: A clicks
        // at tick 1000 (expires 1200); A's click at 1150 accepts, but a click at 1201 rolls a new
        // pact.
        if (pact == null || pact.expires() < now || !pact.player().equals(player.getUUID())) {
            Curse curse = Curse.values()[level.random.nextInt(Curse.values().length)];
            PactReward reward = PactReward.values()[level.random.nextInt(PactReward.values().length)];
            // The key is made immutable because the caller's BlockPos may be mutable, and later
            // lookups rely on equals and hashCode.
            PENDING_PACTS.put(pos.immutable(), new Pact(curse, reward, now + PACT_CONFIRM_TICKS, player.getUUID()));
            player.sendSystemMessage(Component.translatable("gui.roguelite.altar_offer")
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            player.sendSystemMessage(Component.literal("  ☠ " + (fr ? curse.fr : curse.en) + " (3" + (fr ? " etages)" : " floors)"))
                .withStyle(ChatFormatting.RED));
            player.sendSystemMessage(Component.literal("  ✦ " + (fr ? reward.fr : reward.en))
                .withStyle(ChatFormatting.GOLD));
            // The true flag shows this prompt on the action bar rather than in chat.
            player.displayClientMessage(Component.translatable("gui.roguelite.altar_confirm")
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
            level.playSound(null, pos, SoundEvents.WITHER_AMBIENT, SoundSource.BLOCKS, 0.6F, 0.6F);
            return;
        }
        // Second click: accept the pact.
        PENDING_PACTS.remove(pos);
        WaveManager wm = WaveManager.get(level);
        wm.addCurse(level, pact.curse());
        applyPactReward(level, player, pact.reward());
        // Only the USED property changes; the rest of the block state is kept. The block at pos
        // must define that property, or setValue fails.
        level.setBlock(pos, level.getBlockState(pos).setValue(CursedAltarBlock.USED, true), 3);
        // Unlike the fountain, this path tolerates a missing layout. The curse and reward are
        // already applied, and only the room flag is skipped.
        DungeonLayout.Room r = wm.getLayout() == null ? null
            : wm.getLayout().roomAt(pos.getX() + 0.5, pos.getZ() + 0.5);
        if (r != null) r.used = true;
        level.playSound(null, pos, SoundEvents.WITHER_SPAWN, SoundSource.BLOCKS, 0.7F, 1.5F);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5, 60, 0.5, 0.8, 0.5, 0.05);
        level.sendParticles(ParticleTypes.SMOKE, pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5, 30, 0.5, 0.8, 0.5, 0.02);
        // The reward went only to the clicking player, but each teammate is told in their own
        // language.
        for (ServerPlayer p : team(player)) {
            boolean pfr = french(p);
            p.sendSystemMessage(Component.translatable("gui.roguelite.altar_accepted", player.getName(),
                Component.literal(pfr ? pact.curse().fr : pact.curse().en).withStyle(ChatFormatting.RED),
                Component.literal(pfr ? pact.reward().fr : pact.reward().en).withStyle(ChatFormatting.GOLD)));
        }
    }

    private static void applyPactReward(ServerLevel level, ServerPlayer player, PactReward reward) {
        switch (reward) {
            case EPIC_AUGMENT -> {
                // If the bonus augment cannot be offered, the player gets +3 attack damage
                // instead.
                if (!WaveManager.get(level).offerBonusAugment(player, AugmentRarity.EPIC)) {
                    RunPlayerStatsManager.get(player).addAttackDamage(3.0);
                }
            }
            case ARTIFACT -> {
                // This is null when the player already owns every eligible artifact.
                ArtifactType a = randomArtifact(level, player);
                if (a != null) ArtifactManager.addArtifact(player, a);
                else RunPlayerStatsManager.get(player).addAttackDamage(3.0);
            }
            case POWER -> {
                RunPlayerStatsManager.get(player).addAttackDamage(3.0);
                RunPlayerStatsManager.get(player).addMaxHealth(10.0);
                // The heal comes after the max health increase, so the full 10 points can land.
                player.heal(10.0F);
            }
        }
    }

    /**
     * Candidates are artifacts the player lacks, with coop-only ones allowed only in coop, then
     * one is picked uniformly. Example: 5 types, 2 owned and 1 coop-only while solo leaves 2
     * candidates, each with a 50% chance.
     */
    static ArtifactType randomArtifact(ServerLevel level, ServerPlayer player) {
        boolean coop = CoopManager.isInCoop(player);
        List<ArtifactType> available = new ArrayList<>();
        for (ArtifactType type : ArtifactType.values()) {
            if (!ArtifactManager.hasArtifact(player, type) && (!type.requiresCoop() || coop)) {
                available.add(type);
            }
        }
        return available.isEmpty() ? null : available.get(level.random.nextInt(available.size()));
    }

    // ------------------------------------------------------------------ locked vault

    /** Drops the vault key at the key-bearer's position. */
    public static void dropKey(ServerLevel level, Mob bearer) {
        // The key spawns half a block above the bearer's feet so it does not sit inside the
        // ground.
        ItemEntity key = new ItemEntity(level, bearer.getX(), bearer.getY() + 0.5, bearer.getZ(),
            new ItemStack(ModItems.RUNE_KEY.get()));
        key.setGlowingTag(true);
        // The key never despawns, so it stays until someone picks it up.
        key.setUnlimitedLifetime();
        key.setDefaultPickUpDelay();
        level.addFreshEntity(key);
        level.playSound(null, bearer.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.HOSTILE, 1.5F, 1.2F);
        // Every run player is told, not only one team.
        for (ServerPlayer p : WaveManager.get(level).getRunPlayersPublic(level)) {
            p.sendSystemMessage(Component.translatable("gui.roguelite.key_dropped")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        }
    }

    /** Using the rune key on a vault door seal opens the whole vault room. */
    public static void unseal(ServerLevel level, BlockPos pos, ServerPlayer player, ItemStack key) {
        WaveManager wm = WaveManager.get(level);
        if (wm.getLayout() == null) return;
        DungeonLayout.Room vault = null;
        // Every vault room is scanned for a door whose blocks include the clicked position. If
        // several match, the last one wins.
        for (DungeonLayout.Room r : wm.getLayout().rooms) {
            if (r.special != SpecialRoom.VAULT) continue;
            for (DungeonLayout.Door d : r.doors) if (d.blocks().contains(pos)) vault = r;
        }
        // A clicked block that is no vault door, or a vault already opened, leaves the key
        // untouched.
        if (vault == null || vault.used) return;
        vault.used = true;
        // The key is consumed only after a valid, unopened vault has been found.
        key.shrink(1);
        // Every door of the vault is cleared to air, not just the one that was clicked.
        for (DungeonLayout.Door d : vault.doors) {
            for (BlockPos p : d.blocks()) {
                level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
                level.sendParticles(ParticleTypes.WAX_OFF, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, 3, 0.3, 0.3, 0.3, 0.05);
            }
        }
        level.playSound(null, pos, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 1.5F, 0.6F);
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.5F, 0.8F);
        for (ServerPlayer p : team(player)) {
            p.sendSystemMessage(Component.translatable("gui.roguelite.vault_opened", player.getName())
                .withStyle(ChatFormatting.GOLD));
        }
    }

    /** Removes any vault keys left in the given players' inventories. */
    public static void removeKeys(List<ServerPlayer> players) {
        for (ServerPlayer p : players) {
            Inventory inv = p.getInventory();
            // Every slot index the inventory reports is checked, and each whole key stack is
            // cleared regardless of its count.
            for (int i = 0; i < inv.getContainerSize(); i++) {
                if (inv.getItem(i).is(ModItems.RUNE_KEY.get())) inv.setItem(i, ItemStack.EMPTY);
            }
        }
    }

    /** Clears all pending altar pacts. */
    public static void clearAll() {
        // Only pending pacts are dropped. Room used flags and altar block states are left as they
        // are.
        PENDING_PACTS.clear();
    }
}
