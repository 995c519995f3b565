// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.tutorial;

public enum TutorialSteps { MOVEMENT, NONE }
