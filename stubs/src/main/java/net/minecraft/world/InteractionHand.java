// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
