/*
 * Keeps each player's artifact run state in static maps keyed by player UUID: the ordered list of
 * owned artifacts, per-artifact cooldowns, the pending choice, and counters or timers for
 * artifacts with special mechanics. A choice enters through offer, and pick resolves it by
 * granting through addArtifact, removing the offer and applying one-off bonuses; clear drops it
 * instead. Cooldowns and internal timers only count down when tickCooldowns and the per-effect
 * tick methods are called each tick. resetAll removes a player's entries from every collection and
 * is the only way owned artifacts, the Phoenix flag and stacks are cleared.
 */
package com.example.roguelite.artifact;

import com.example.roguelite.combat.RunPlayerStatsManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/**
 * Static-only holder. The maps live as long as the class is loaded and are shared by all players,
 * so entries persist until resetAll or clearAll removes them.
 */
public final class ArtifactManager {

    // Possessions, en ordre d'obtention.
    private static final Map<UUID, List<ArtifactType>> OWNED   = new HashMap<>();
    // Recharge restante en ticks, par artefact.
    private static final Map<UUID, Map<ArtifactType, Integer>> COOLDOWNS = new HashMap<>();
    // Choix d'artefact en attente d'une decision du joueur.
    private static final Map<UUID, List<ArtifactData>> PENDING = new HashMap<>();

    // ── State pour les capacités spéciales ────────────────────────────────────

    // Siphon d'Âmes : stacks cumulés
    private static final Map<UUID, Integer> SIPHON_STACKS = new HashMap<>();

    // Résonance Arcane : compteur de frappes
    private static final Map<UUID, Integer> RESONANCE_HITS = new HashMap<>();

    // Chaîne d'Éclairs : cooldown interne (ticks)
    private static final Map<UUID, Integer> CHAIN_LIGHTNING_CD = new HashMap<>();

    // Tag persistent pour le totem
    public static final String TOTEM_TAG = "roguelite_totem";

    // Lame Spectrale : ticks restants
    private static final Map<UUID, Integer> LAME_SPECTRALE_TICKS = new HashMap<>();
    // Bouclier Miroir : ticks restants
    private static final Map<UUID, Integer> BOUCLIER_MIROIR_TICKS = new HashMap<>();
    // Cri de Guerre : ticks restants de buff actif
    private static final Map<UUID, Integer> CRI_GUERRE_TICKS = new HashMap<>();
    // Chaîne Infernale : joueurs ayant l'artefact armé (prochain hit déclenche feu)
    private static final Set<UUID> CHAINE_INFERNALE_READY = new HashSet<>();
    // Voile d'Ombre : ticks restants d'invisibilité
    private static final Map<UUID, Integer> VOILE_OMBRE_TICKS = new HashMap<>();
    // Cœur de Phoenix : joueurs ayant déjà utilisé l'artefact dans cette run
    private static final Set<UUID> PHOENIX_USED = new HashSet<>();
    // Lien Symbiotique : stacks de dégâts sur alliés
    private static final Map<UUID, Integer> LIEN_SYMBIOTIQUE_STACKS = new HashMap<>();
    // Dernier Rempart : cooldown interne
    private static final Map<UUID, Integer> DERNIER_REMPART_CD = new HashMap<>();
    // Dernier Rempart : ticks restants d'immunité active
    private static final Map<UUID, Integer> DERNIER_REMPART_ACTIVE = new HashMap<>();

    private ArtifactManager() {}

    /**
     * Returns the live, mutable list and creates an empty one on first access, so even read-only
     * callers such as hasArtifact leave an OWNED entry behind.
     */
    public static List<ArtifactType> getOwned(ServerPlayer player) {
        return OWNED.computeIfAbsent(player.getUUID(), k -> new ArrayList<>());
    }

    /** Variante par UUID, sans créer d'entrée. */
    public static List<ArtifactType> getOwnedByUuid(UUID uuid) {
        // Falls back to the immutable List.of(), so callers must not add to the result when the
        // player has no entry.
        return OWNED.getOrDefault(uuid, List.of());
    }

    public static void addArtifact(ServerPlayer player, ArtifactType type) {
        List<ArtifactType> list = getOwned(player);
        // Duplicates are ignored, and the chat announcement is sent only the first time a type is
        // added.
        if (!list.contains(type)) {
            list.add(type);
            announce(player, type);
        }
    }

    /** Chat claire quand l'artefact est obtenu : nom + description + type + raccourcis. */
    private static void announce(ServerPlayer player, ArtifactType type) {
        // Translation keys derive from the lowercased enum name, e.g. AMULETTE_CHANCE gives
        // artifact.roguelite.amulette_chance.name; when the client lacks the key, the display name
        // from ArtifactType is shown instead.
        String id = type.name().toLowerCase(java.util.Locale.ROOT);
        MutableComponent name = Component.translatableWithFallback(
                "artifact.roguelite." + id + ".name", type.getDisplayName()
        ).withStyle(ChatFormatting.BOLD);

        MutableComponent kind = Component.translatable(
                type.isPassive() ? "gui.roguelite.passive" : "gui.roguelite.active"
        );

        // First line is the obtained message with the bold name, followed by a gray passive or
        // active suffix.
        player.sendSystemMessage(
                Component.translatable("gui.roguelite.artifact_obtained", name)
                        .append(Component.literal(" (").append(kind).append(")").withStyle(ChatFormatting.GRAY))
                        .withStyle(ChatFormatting.LIGHT_PURPLE)
        );

        player.sendSystemMessage(
                Component.literal("  ")
                        .append(Component.translatableWithFallback(
                                "artifact.roguelite." + id + ".desc", type.getDescription()
                        ))
                        .withStyle(ChatFormatting.WHITE)
        );

        // Only active artifacts get the line naming the use and switch keys; keybind components
        // render whatever key each client has bound.
        if (!type.isPassive()) {
            player.sendSystemMessage(Component.literal("  ")
                    .append(Component.translatable("gui.roguelite.artifact_obtained_use",
                            Component.literal("[").append(Component.keybind("key.roguelite.artifact_use")).append("]").withStyle(ChatFormatting.YELLOW),
                            Component.literal("[").append(Component.keybind("key.roguelite.artifact_switch")).append("]").withStyle(ChatFormatting.YELLOW)
                    ))
                    .withStyle(ChatFormatting.GRAY));
        }

        // Hint line sent for every artifact, passive or active.
        player.sendSystemMessage(
                Component.literal("  ")
                        .append(Component.translatable("gui.roguelite.artifact_obtained_tab"))
                        .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC)
        );
    }

    /**
     * Goes through getOwned, so checking a player with no entry creates an empty owned list for
     * them.
     */
    public static boolean hasArtifact(ServerPlayer player, ArtifactType type) {
        return getOwned(player).contains(type);
    }

    /** Retourne true si le joueur possède au moins un artefact soignant. */
    public static boolean hasAnyHealingArtifact(ServerPlayer player) {
        // Returns on the first type whose canHeal is true; with no artifacts the loop is skipped
        // and false is returned.
        for (ArtifactType t : getOwned(player)) {
            if (t.canHeal()) return true;
        }
        return false;
    }

    // ── Cooldowns ─────────────────────────────────────────────────────────────

    public static Map<ArtifactType, Integer> getCooldowns(ServerPlayer player) {
        // EnumMap keyed by ArtifactType, created lazily per player; it only holds types that
        // setCooldown has put.
        return COOLDOWNS.computeIfAbsent(player.getUUID(), k -> new EnumMap<>(ArtifactType.class));
    }

    public static boolean isOnCooldown(ServerPlayer player, ArtifactType type) {
        // Types never put in the map count as 0, i.e. ready.
        return getCooldowns(player).getOrDefault(type, 0) > 0;
    }

    public static void setCooldown(ServerPlayer player, ArtifactType type) {
        // Types with a cooldown of 0 or less are skipped, so they never enter the map and are
        // never on cooldown.
        if (type.getCooldownTicks() > 0) {
            getCooldowns(player).put(type, type.getCooldownTicks());
        }
    }

    /** À appeler chaque tick — décrémente tous les cooldowns mappés. */
    public static void tickCooldowns(ServerPlayer player) {
        Map<ArtifactType, Integer> cds = getCooldowns(player);
        // Each stored cooldown drops by one and stays at 0; entries are kept rather than removed,
        // so a 600-tick cooldown becomes ready after 600 calls.
        cds.replaceAll((type, ticks) -> Math.max(0, ticks - 1));
        // CDs internes non mappés
        UUID uuid = player.getUUID();
        // Internal timers tick only if already present. The Lame Spectrale, Bouclier Miroir, Cri
        // de Guerre and Voile d'Ombre timers are not handled here and need their own tick methods.
        // Example: right after activateDernierRempart, 40 calls end the immunity while the
        // 1800-tick cooldown still has 1760 left.
        CHAIN_LIGHTNING_CD.computeIfPresent(uuid, (k, v) -> Math.max(0, v - 1));
        DERNIER_REMPART_CD.computeIfPresent(uuid, (k, v) -> Math.max(0, v - 1));
        DERNIER_REMPART_ACTIVE.computeIfPresent(uuid, (k, v) -> Math.max(0, v - 1));
    }

    public static int getCooldownRemaining(ServerPlayer player, ArtifactType type) {
        return getCooldowns(player).getOrDefault(type, 0);
    }

    // ── Getters/setters pour capacités spéciales ───────────────────────────────

    // Siphon d'Âmes
    public static int getSiphonStacks(ServerPlayer p) { return SIPHON_STACKS.getOrDefault(p.getUUID(), 0); }
    /**
     * merge starts a missing counter at 1, then adds 1 per call.
     */
    public static void addSiphonStack(ServerPlayer p) { SIPHON_STACKS.merge(p.getUUID(), 1, Integer::sum); }
    /**
     * Reset writes 0 rather than removing the entry; only resetAll removes it.
     */
    public static void resetSiphonStacks(ServerPlayer p) { SIPHON_STACKS.put(p.getUUID(), 0); }

    // Résonance Arcane
    public static int getResonanceHits(ServerPlayer p) { return RESONANCE_HITS.getOrDefault(p.getUUID(), 0); }
    public static void addResonanceHit(ServerPlayer p)   { RESONANCE_HITS.merge(p.getUUID(), 1, Integer::sum); }
    public static void resetResonanceHits(ServerPlayer p){ RESONANCE_HITS.put(p.getUUID(), 0); }

    // Chaîne d'Éclairs
    public static boolean isChainLightningReady(ServerPlayer p) {
        // No entry counts as ready; setChainLightningCd sets the internal delay, which
        // tickCooldowns counts down.
        return CHAIN_LIGHTNING_CD.getOrDefault(p.getUUID(), 0) <= 0;
    }
    public static void setChainLightningCd(ServerPlayer p, int ticks) {
        CHAIN_LIGHTNING_CD.put(p.getUUID(), ticks);
    }

    // Lame Spectrale
    public static void startLameSpectrale(UUID owner) { LAME_SPECTRALE_TICKS.put(owner, 160); } // 8s
    /**
     * Start methods overwrite the timer with the full duration, so triggering again restarts it
     * rather than stacking; the effect is active while the value is above 0.
     */
    public static boolean isLameSpectraleActive(UUID owner) { return LAME_SPECTRALE_TICKS.getOrDefault(owner, 0) > 0; }
    public static void tickLameSpectrale(UUID owner) {
        // Clamped at 0 with the entry kept; the timer only advances if the caller invokes this
        // each tick.
        LAME_SPECTRALE_TICKS.computeIfPresent(owner, (k, v) -> v > 0 ? v - 1 : 0);
    }

    // Bouclier Miroir
    public static void startBouclierMiroir(UUID owner) { BOUCLIER_MIROIR_TICKS.put(owner, 100); } // 5s
    public static boolean isBouclierMiroirActive(UUID owner) { return BOUCLIER_MIROIR_TICKS.getOrDefault(owner, 0) > 0; }
    public static void tickBouclierMiroir(UUID owner) {
        BOUCLIER_MIROIR_TICKS.computeIfPresent(owner, (k, v) -> v > 0 ? v - 1 : 0);
    }

    // Cri de Guerre
    public static void startCriGuerre(UUID owner) { CRI_GUERRE_TICKS.put(owner, 160); } // 8s
    public static boolean isCriGuerreActive(UUID owner) { return CRI_GUERRE_TICKS.getOrDefault(owner, 0) > 0; }
    public static void tickCriGuerre(UUID owner) {
        CRI_GUERRE_TICKS.computeIfPresent(owner, (k, v) -> v > 0 ? v - 1 : 0);
    }

    // Chaîne Infernale
    public static void armChaineInfernale(UUID owner) { CHAINE_INFERNALE_READY.add(owner); }
    /**
     * Armed state is set membership: arming twice is the same as once, and only consume or
     * resetAll clears it.
     */
    public static boolean isChaineInfernaleReady(UUID owner) { return CHAINE_INFERNALE_READY.contains(owner); }
    public static void consumeChaineInfernale(UUID owner) { CHAINE_INFERNALE_READY.remove(owner); }

    // Voile d'Ombre (invisibilité 5s)
    public static void startVoileOmbre(UUID owner) { VOILE_OMBRE_TICKS.put(owner, 100); } // 5s
    public static boolean isVoileOmbreActive(UUID owner) { return VOILE_OMBRE_TICKS.getOrDefault(owner, 0) > 0; }
    /**
     * Removing the entry ends the invisibility at once, whatever ticks remained.
     */
    public static void consumeVoileOmbre(UUID owner) { VOILE_OMBRE_TICKS.remove(owner); }
    public static void tickVoileOmbre(UUID owner) {
        VOILE_OMBRE_TICKS.computeIfPresent(owner, (k, v) -> v > 0 ? v - 1 : 0);
    }

    // Cœur de Phoenix (1 fois par run)
    public static boolean isPhoenixAvailable(UUID owner) { return !PHOENIX_USED.contains(owner); }
    /**
     * Once added, the UUID stays until resetAll, so the artifact fires once per run only as long
     * as resetAll runs between runs.
     */
    public static void usePhoenix(UUID owner) { PHOENIX_USED.add(owner); }

    // Lien Symbiotique
    public static int getSymbioticStacks(UUID owner) { return LIEN_SYMBIOTIQUE_STACKS.getOrDefault(owner, 0); }
    public static void addSymbioticStack(UUID owner) { LIEN_SYMBIOTIQUE_STACKS.merge(owner, 1, Integer::sum); }
    public static void resetSymbioticStacks(UUID owner) { LIEN_SYMBIOTIQUE_STACKS.put(owner, 0); }

    // Dernier Rempart
    public static boolean isDernierRempartReady(UUID owner) {
        // A missing entry counts as ready.
        return DERNIER_REMPART_CD.getOrDefault(owner, 0) <= 0;
    }
    public static boolean isDernierRempartActive(UUID owner) {
        return DERNIER_REMPART_ACTIVE.getOrDefault(owner, 0) > 0;
    }
    public static void activateDernierRempart(UUID owner) {
        // Activation sets both timers together: 40 ticks of immunity and an 1800-tick cooldown,
        // both counted down by tickCooldowns.
        DERNIER_REMPART_ACTIVE.put(owner, 40); // 2s (40 ticks)
        DERNIER_REMPART_CD.put(owner, 1800);  // 90s
    }

    // ── Choix en attente ──────────────────────────────────────────────────────

    /** Définit les choix proposés au joueur. */
    public static void offer(ServerPlayer player, List<ArtifactData> choices) {
        // A new offer replaces any earlier pending one; the given list is stored as passed.
        PENDING.put(player.getUUID(), choices);
    }

    public static boolean hasPendingChoice(ServerPlayer player) {
        return PENDING.containsKey(player.getUUID());
    }

    /**
     * Le joueur a choisi l'artefact à garder ({@code index} dans la liste proposée).
     * L'artefact est débloqué et les autres sont perdus.
     * @return true si un choix était en attente et l'index valide.
     */
    public static boolean pick(ServerPlayer player, int index) {
        // Returns false with nothing changed when no offer is pending or the index falls outside
        // the offered list, e.g. index 3 for a three-item offer.
        List<ArtifactData> choices = PENDING.get(player.getUUID());
        if (choices == null) return false;
        if (index < 0 || index >= choices.size()) return false;
        ArtifactData chosen = choices.get(index);
        // Granting goes through addArtifact, which also sends the chat announcement for a newly
        // owned type.
        addArtifact(player, chosen.type());
        // The offer is consumed only on success, so hasPendingChoice turns false after a valid
        // pick.
        PENDING.remove(player.getUUID());
        onArtifactObtained(player, chosen.type());
        return true;
    }

    private static void onArtifactObtained(ServerPlayer player, ArtifactType type) {
        // Only Amulette de Chance has a grant-time effect here: a flat 15 luck added to the run
        // stats.
        if (type == ArtifactType.AMULETTE_CHANCE) {
            RunPlayerStatsManager.get(player).addLuck(15.0);
        }
    }

    /** Annule sans rien accorder. */
    public static void clear(ServerPlayer player) {
        PENDING.remove(player.getUUID());
    }

    // ── Reset ─────────────────────────────────────────────────────────────────

    public static void resetAll(ServerPlayer player) {
        // Removes the player's entry from each per-player collection in this class, which also
        // restores the Phoenix use and ends any armed or timed effect.
        UUID uuid = player.getUUID();
        OWNED.remove(uuid);
        COOLDOWNS.remove(uuid);
        PENDING.remove(uuid);
        SIPHON_STACKS.remove(uuid);
        RESONANCE_HITS.remove(uuid);
        CHAIN_LIGHTNING_CD.remove(uuid);
        LAME_SPECTRALE_TICKS.remove(uuid);
        BOUCLIER_MIROIR_TICKS.remove(uuid);
        CRI_GUERRE_TICKS.remove(uuid);
        // Also clears the War Cry state that WarCryFx holds for this player.
        WarCryFx.clear(uuid);
        CHAINE_INFERNALE_READY.remove(uuid);
        VOILE_OMBRE_TICKS.remove(uuid);
        PHOENIX_USED.remove(uuid);
        LIEN_SYMBIOTIQUE_STACKS.remove(uuid);
        DERNIER_REMPART_CD.remove(uuid);
        DERNIER_REMPART_ACTIVE.remove(uuid);
    }

    public static void clearAll(Iterable<ServerPlayer> players) {
        // Resets each player in turn; an empty iterable does nothing.
        for (ServerPlayer player : players) resetAll(player);
    }

    public static void cleanupPlacedObjects() {}
}
