/*
 * Static tables that map an upgrade's level to the price of its next level and to the effect that
 * level grants. The cost methods take the current level and return -1 once the cap is reached, so
 * a caller can treat -1 as "maxed out". The effect methods take the owned level. Archer, artifact
 * and Chad are one-off purchases with fixed prices.
 */
package com.example.roguelite.permanent;

/**
 * Tables coûts / valeurs des améliorations permanentes. -1 = niveau max.
 */
public final class PermanentUpgradeHelper {

    private PermanentUpgradeHelper() {
    }

    // --- coins : niveau 0..10, bonus +10%/niveau
    public static int getCoinBonusPercent(int level) {
        return level * 10;
    }

    /**
     * Price of the next coin level grows geometrically from the current level and is rounded:
     * level 2 gives 100·1.75² = 306.25, so 306. Level 10 or more returns -1, which caps the bonus
     * at 100%.
     */
    public static int getCoinBonusCost(int level) {
        if (level >= 10) return -1;
        return (int) Math.round(100 * Math.pow(1.75, level));
    }

    // --- réanimation : niveau 0..2 (1 = 50% PV, 2 = 100% PV)
    public static int getReviveCost(int level) {
        // Price of going from level to level+1: 2000 unlocks the 50% HP revive and 10000 the 100%
        // one. Level 2 or more, and any negative level, returns -1.
        return switch (level) {
            case 0 -> 2000;
            case 1 -> 10000;
            default -> -1;
        };
    }

    public static int getRevivePercentHp(int level) {
        return switch (level) {
            case 1 -> 50;
            case 2 -> 100;
            default -> 0;
        };
    }

    // --- archer
    public static int getArcherCost() {
        return 5000;
    }

    // --- armure (niveau 0..6, +5/niveau)
    public static int getArmorCost(int level) {
        if (level >= 6) return -1;
        return (int) Math.round(200 * Math.pow(1.8, level));
    }

    public static int getArmorAmount(int level) {
        return level * 5;
    }

    // --- vie max joueur (niveau 0..10)
    public static int getHealthCost(int level) {
        if (level >= 10) return -1;
        // Levels below zero are not rejected here and give a price under 500. Level 3 costs
        // 500·1.6³ = 2048.
        return (int) Math.round(500 * Math.pow(1.6, level));
    }

    public static int getHealthAmount(int level) {
        return level;
    }

    // --- chance de crit (niveau 0..5, +2%/niveau)
    public static int getCritPercent(int level) {
        return level * 2;
    }

    public static int getCritCost(int level) {
        if (level >= 5) return -1;
        return (int) Math.round(650 * Math.pow(1.7, level));
    }

    // --- artefact
    public static int getArtifactCost() {
        return 10000;
    }

    // --- Chad : 5000 coins
    public static int getChadCost() {
        return 5000;
    }

    // --- relances (niveau 0..5)
    public static final int REROLL_MAX = 5;

    /**
     * Indexed by rerolls already bought: level 4 costs 5000 to reach REROLL_MAX, and level 5 or
     * more returns -1.
     */
    public static int getRerollCost(int level) {
        return switch (level) {
            case 0 -> 250;
            case 1 -> 600;
            case 2 -> 1200;
            case 3 -> 2500;
            case 4 -> 5000;
            default -> -1;
        };
    }
}
