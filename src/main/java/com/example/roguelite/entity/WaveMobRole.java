package com.example.roguelite.entity;

/** Distinct mob roles the {@link WaveMobFactory} knows how to build + scale. */
public enum WaveMobRole {
    /** Standard walker — vanilla Zombie, adult. */
    NORMAL,
    /** Same vanilla Zombie but baby (faster, smaller). */
    RUNNER,
    /** Vanilla Skeleton, ranged. */
    RANGED,
    /** Vanilla Husk with extra HP. */
    TANK,
    /** Wither Skeleton + iron sword — melee brute. */
    BRUTE,
    /** Vindicator with iron axe — high-damage breaker. */
    VINDICATOR,
    /** Floor boss: Rune Golem, Ember Lord or Abyss Horror. */
    GIANT,
    /** Shrunken baby zombie tagged with {@link WaveMobFactory#POISON_ZOMBIE_TAG}. */
    POISON_ZOMBIE,
    /** Custom shadow stalker entity. */
    STALKER,
    /** Custom rune sentinel entity. */
    SENTINEL
}
