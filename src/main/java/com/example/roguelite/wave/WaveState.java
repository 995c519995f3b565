/*
 * Holds a run's mutable wave progress: the wave counter, tick timers, spawn counts, the three
 * pending-choice flags and the leader. Classes in the same package read and write the fields
 * directly. reset puts every field back to its idle default.
 */
package com.example.roguelite.wave;

import java.util.UUID;

/**
 * Etat du run d'un WaveManager, en memoire uniquement.
 */
final class WaveState {
    boolean active;
    int currentWave;
    int intermissionTicks;
    int spawnCooldownTicks;
    int totalToSpawn;
    int alreadySpawned;
    boolean waitingForAugmentChoice;
    boolean waitingForArtifactChoice;
    boolean waitingForClassChoice;
    /** Chef du run ; null hors run. */
    UUID leaderUuid;

    /** Every field back to its default, leader included. */
    void reset() {
        active = false;
        currentWave = 0;
        intermissionTicks = 0;
        spawnCooldownTicks = 0;
        totalToSpawn = 0;
        alreadySpawned = 0;
        waitingForAugmentChoice = false;
        waitingForArtifactChoice = false;
        waitingForClassChoice = false;
        leaderUuid = null;
    }
}
