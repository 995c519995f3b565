// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.level;

/**
 * Adds nothing to BlockGetter here; the game's has many world methods.
 */
public interface LevelAccessor extends BlockGetter {
}
