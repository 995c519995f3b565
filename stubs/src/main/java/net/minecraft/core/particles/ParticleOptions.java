// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
