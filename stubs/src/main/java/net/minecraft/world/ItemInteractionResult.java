// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world;

/**
 * Only two of the game's results; CONSUME, SKIP_DEFAULT_BLOCK_INTERACTION and FAIL among others
 * are absent.
 */
public enum ItemInteractionResult { SUCCESS, PASS_TO_DEFAULT_BLOCK_INTERACTION }
