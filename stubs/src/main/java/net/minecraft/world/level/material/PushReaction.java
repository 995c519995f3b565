// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.level.material;

/**
 * This has only two of Minecraft's push reactions, which also include DESTROY, IGNORE and
 * PUSH_ONLY.
 */
public enum PushReaction { NORMAL, BLOCK }
