// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.sounds;

/**
 * Only four of the game's sound categories; MASTER, MUSIC, AMBIENT and others are absent.
 */
public enum SoundSource { BLOCKS, HOSTILE, NEUTRAL, PLAYERS }
