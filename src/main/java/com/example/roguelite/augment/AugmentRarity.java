/*
 * Orders card rarities; comparisons follow declaration order, so new values must be placed at
 * their rank.
 */
package com.example.roguelite.augment;

/**
 * Raretés des cartes, de la plus commune à la plus rare (l'ordre sert aux comparaisons).
 */
public enum AugmentRarity {
    COMMON, UNCOMMON, RARE, EPIC, LEGENDARY, MYTHIC
}
