package com.example.roguelite.dungeon;

import java.util.Locale;

/**
 * Special room types a dungeon room can roll.
 */
public enum SpecialRoom {
    /**
     * Chances total 0.50. With half as the half-extent, CHALLENGE rooms are 15 blocks wide and the
     * others 11.
     */
    TREASURE(0.10, 5),
    FOUNTAIN(0.10, 5),
    ALTAR(0.07, 5),
    CHALLENGE(0.08, 7),
    VAULT(0.15, 5);

    public final double chance;
    /** Half-extent used by this room type. */
    public final int half;

    SpecialRoom(double chance, int half) {
        this.chance = chance;
        this.half = half;
    }

    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }
}
