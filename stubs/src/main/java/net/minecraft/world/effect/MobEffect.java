// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.effect;

/** An effect kind; what it does each tick is done by LivingEntity. */
public class MobEffect {
}
