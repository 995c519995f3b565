/*
 * Builds a wave's mob roster by spending a point budget that grows with the wave number. compose
 * draws a random role from those that are unlocked for the wave and still affordable, subtracts
 * that role's cost, and repeats until the budget is used up or nothing else fits. getBudgetForWave
 * supplies the base budget, getAllowedRoles filters by wave and remaining budget, and getCost
 * prices each role.
 */
package com.example.roguelite.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;

/**
 * Compon el roster d'una onada a partir d'un pressupost que creix amb l'onada.
 */
public final class WaveWaveComposer {
    private WaveWaveComposer() {
    }

    /**
     * Construeix el roster
     */
    public static List<WaveMobRole> compose(int wave, RandomSource random) {
        return compose(wave, random, 1.0D);
    }

    /**
     * Construeix el roster amb un multiplicador de pressupost
     */
    public static List<WaveMobRole> compose(int wave, RandomSource random, double budgetMultiplier) {
        List<WaveMobRole> roster = new ArrayList<>();
        // The multiplier scales the budget before rounding: wave 4 gives 14, and 14 * 1.5 = 21. A
        // result of zero or less skips the loop and returns an empty roster.
        int budget = (int) Math.round(getBudgetForWave(wave) * budgetMultiplier);
        while (budget > 0) {
            List<WaveMobRole> allowed = getAllowedRoles(wave, budget);
            // Only roles costing no more than the remaining budget are offered, so the budget
            // never goes negative. A leftover of 1 point matches nothing, since the cheapest roles
            // cost 2, and ends the loop with that point unspent.
            if (allowed.isEmpty()) {
                break;
            }
            // Each allowed role has the same chance, whatever its cost.
            WaveMobRole role = allowed.get(random.nextInt(allowed.size()));
            roster.add(role);
            budget -= getCost(role);
        }
        return roster;
    }

    /**
     * Piecewise linear and continuous at the joins: wave 1 gives 7, wave 3 gives 11, wave 4 gives
     * 14, wave 6 gives 20, wave 7 gives 24, wave 10 gives 36 and wave 11 gives 41.
     */
    public static int getBudgetForWave(int wave) {
        if (wave <= 3) {
            return 5 + wave * 2;
        }
        if (wave <= 6) {
            return 11 + (wave - 3) * 3;
        }
        if (wave <= 10) {
            return 20 + (wave - 6) * 4;
        }
        return 36 + (wave - 10) * 5;
    }

    /**
     * Roles unlock by wave: RANGED at 2, POISON_ZOMBIE and STALKER at 3, TANK at 4, SENTINEL at 5,
     * VINDICATOR at 8 and BRUTE at 12. GIANT is never offered here.
     */
    private static List<WaveMobRole> getAllowedRoles(int wave, int budget) {
        List<WaveMobRole> roles = new ArrayList<>();
        if (budget >= getCost(WaveMobRole.NORMAL)) {
            roles.add(WaveMobRole.NORMAL);
        }
        if (budget >= getCost(WaveMobRole.RUNNER)) {
            roles.add(WaveMobRole.RUNNER);
        }
        if (wave >= 2 && budget >= getCost(WaveMobRole.RANGED)) {
            roles.add(WaveMobRole.RANGED);
        }
        if (wave >= 3 && budget >= getCost(WaveMobRole.POISON_ZOMBIE)) {
            roles.add(WaveMobRole.POISON_ZOMBIE);
        }
        if (wave >= 3 && budget >= getCost(WaveMobRole.STALKER)) {
            roles.add(WaveMobRole.STALKER);
        }
        if (wave >= 5 && budget >= getCost(WaveMobRole.SENTINEL)) {
            roles.add(WaveMobRole.SENTINEL);
        }
        if (wave >= 4 && budget >= getCost(WaveMobRole.TANK)) {
            roles.add(WaveMobRole.TANK);
        }
        if (wave >= 8 && budget >= getCost(WaveMobRole.VINDICATOR)) {
            roles.add(WaveMobRole.VINDICATOR);
        }
        if (wave >= 12 && budget >= getCost(WaveMobRole.BRUTE)) {
            roles.add(WaveMobRole.BRUTE);
        }
        return roles;
    }

    /**
     * The switch expression has no default, so it must name every WaveMobRole constant, and any
     * new role needs a case here before this compiles.
     */
    private static int getCost(WaveMobRole role) {
        return switch (role) {
            case NORMAL -> 2;
            case RUNNER -> 2;
            case STALKER -> 3;
            case RANGED -> 3;
            case TANK -> 4;
            case POISON_ZOMBIE, SENTINEL -> 4;
            case VINDICATOR -> 10;
            case BRUTE -> 8;
            case GIANT -> 999;
        };
    }
}
