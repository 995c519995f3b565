/*
 * Lists the run classes, whose declaration order matches the pick index 0 to 3.
 */
package com.example.roguelite.combat;

/**
 * Run classes, in the order of the class choice (pick index 0 to 3).
 */
public enum RunClassType {
    SWORDSMAN, ARCHER, CHAD, CACTUS
}
