// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.entity;

/**
 * Only the main hand exists here; the game's enum also has the off hand and the armor slots.
 */
public enum EquipmentSlot { MAINHAND }
