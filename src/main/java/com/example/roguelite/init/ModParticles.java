/*
 * Registers eleven particle types under the "roguelite" namespace through one deferred register,
 * which register(IEventBus) attaches to the mod bus. Every entry is a SimpleParticleType, which
 * carries no extra data, so spawning one takes only the type plus position and speed. All of them
 * pass the same constructor flag, so they behave alike toward the client's particle limits.
 */
package com.example.roguelite.init;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModParticles {
    private ModParticles() {}

    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "roguelite");

    /**
     * The true argument is the override-limiter flag: these particles are shown even beyond the
     * usual distance cutoff from the camera, which is why every entry below passes it too.
     */
    public static final Supplier<SimpleParticleType> PHOENIX_FEATHER =
            PARTICLES.register("phoenix_feather", () -> new SimpleParticleType(true));

    public static final Supplier<SimpleParticleType> PHOENIX_EMBER =
            PARTICLES.register("phoenix_ember", () -> new SimpleParticleType(true));

    public static final Supplier<SimpleParticleType> PHOENIX_WING =
            PARTICLES.register("phoenix_wing", () -> new SimpleParticleType(true));

    public static final Supplier<SimpleParticleType> FROST_SPARKLE =
            PARTICLES.register("frost_sparkle", () -> new SimpleParticleType(true));

    public static final Supplier<SimpleParticleType> ICE_FRAGMENT =
            PARTICLES.register("ice_fragment", () -> new SimpleParticleType(true));

    public static final Supplier<SimpleParticleType> SPECTRAL_WISP =
            PARTICLES.register("spectral_wisp", () -> new SimpleParticleType(true));

    public static final Supplier<SimpleParticleType> GOLD_SPARK =
            PARTICLES.register("gold_spark", () -> new SimpleParticleType(true));

    public static final Supplier<SimpleParticleType> SHADOW_WISP =
            PARTICLES.register("shadow_wisp", () -> new SimpleParticleType(true));

    public static final Supplier<SimpleParticleType> MIRROR_SHARD =
            PARTICLES.register("mirror_shard", () -> new SimpleParticleType(true));

    public static final Supplier<SimpleParticleType> MIRROR_GLINT =
            PARTICLES.register("mirror_glint", () -> new SimpleParticleType(true));

    public static final Supplier<SimpleParticleType> HEAL_CROSS =
            PARTICLES.register("heal_cross", () -> new SimpleParticleType(true));

    /**
     * Call once with the mod bus before particle registration fires; until then the suppliers
     * above hold nothing.
     */
    public static void register(IEventBus bus) {
        PARTICLES.register(bus);
    }
}
