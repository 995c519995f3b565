// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    /**
     * overrideLimiter is ignored here; the game keeps it and returns it from getOverrideLimiter.
     */
    protected ParticleType(boolean overrideLimiter) {}
}
