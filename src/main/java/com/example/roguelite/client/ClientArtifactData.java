/*
 * Keeps the client's copy of the artifact sync packet in static fields. update replaces the owned
 * list and cooldown map with immutable copies and repairs the selection, clear empties all three,
 * and the getters and cycleSelectedArtifact serve the HUD and key handling. Each field is replaced
 * as a whole and never changed in place, so a reader gets either the old list or map or the new
 * one.
 */
package com.example.roguelite.client;

import com.example.roguelite.artifact.ArtifactType;
import com.example.roguelite.network.S2CSyncArtifactPayload;

import java.util.List;
import java.util.Map;

/** Клиентское зеркало артефактов игрока: владение, перезарядки и выбранный активный артефакт. */
public final class ClientArtifactData {

    /**
     * Volatile because they are written on packet arrival and read by the HUD and the key
     * handler. Copies are kept, since in singleplayer the payload may carry the server's live
     * list.
     */
    private static volatile List<ArtifactType> owned = List.of();
    private static volatile Map<ArtifactType, Integer> cooldowns = Map.of();
    /** Null when no activatable artifact is owned. Passive artifacts are never selected. */
    private static volatile ArtifactType selected;

    /**
     * Only static state; no instances.
     */
    private ClientArtifactData() {}

    public static void update(S2CSyncArtifactPayload payload) {
        // List.copyOf and Map.copyOf throw on null elements, keys or values, so a payload carrying
        // nulls fails here.
        owned = List.copyOf(payload.owned());
        cooldowns = Map.copyOf(payload.cooldowns());
        // The selection is kept while it is still owned; otherwise the first activatable one is
        // taken, so the HUD shows something without a key press.
        ArtifactType sel = selected;
        // Example: owned [A passive, B, C] with nothing selected gives B; if B is later dropped,
        // the next update moves the selection to C.
        if (sel == null || !owned.contains(sel)) {
            selected = owned.stream().filter(t -> !t.isPassive()).findFirst().orElse(null);
        }
    }

    /**
     * Returns every field to its state before the first sync.
     */
    public static void clear() {
        owned = List.of();
        cooldowns = Map.of();
        selected = null;
    }

    /** Never null; in the server's order, which is the order of acquisition. */
    public static List<ArtifactType> getOwned() { return owned; }

    /** Remaining ticks per owned artifact; never null. */
    public static Map<ArtifactType, Integer> getCooldowns() { return cooldowns; }

    /**
     * Null when no activatable artifact is owned; callers must check.
     */
    public static ArtifactType getSelectedArtifact() { return selected; }

    /** Следующий активный артефакт по порядку владения, по кругу. */
    public static void cycleSelectedArtifact() {
        // Example: activatable [B, C, D] with C selected gives index (1 + 1) % 3 = 2, so D; from
        // D, (2 + 1) % 3 = 0 wraps to B.
        List<ArtifactType> manual = owned.stream().filter(t -> !t.isPassive()).toList();
        // With no activatable artifact the selection stays as it is, and the modulo never divides
        // by zero.
        if (manual.isEmpty()) return;
        // indexOf gives -1 for a missing selection, so the first one is taken.
        selected = manual.get((manual.indexOf(selected) + 1) % manual.size());
    }
}
