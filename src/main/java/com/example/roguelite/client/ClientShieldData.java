/*
 * Holds the last shield value and maximum passed to set for client readers; the volatile fields
 * are written one after another, so a reader may briefly see only one updated.
 */
package com.example.roguelite.client;

/** Клиентское зеркало щита игрока. */
public final class ClientShieldData {

    private static volatile float shield;
    private static volatile float maxShield;

    private ClientShieldData() {}

    public static void set(float value, float max) {
        shield = value;
        maxShield = max;
    }

    public static float shield() {
        return shield;
    }

    public static float maxShield() {
        return maxShield;
    }
}
