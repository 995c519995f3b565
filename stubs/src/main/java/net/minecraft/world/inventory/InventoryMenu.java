// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.inventory;

/** The player's own inventory menu. */
public class InventoryMenu extends AbstractContainerMenu {
}
