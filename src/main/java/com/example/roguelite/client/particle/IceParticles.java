/*
 * Registers client particle providers for eight particle types. Each type is drawn by one of two
 * classes. Sparkle is a short-lived, drifting point that flickers between the first and last
 * sprite of its set and fades near the end. Fragment is a heavier, tumbling piece that falls under
 * gravity. Each provider lambda receives the sprite set when the type's textures load and returns
 * a factory that builds one particle per spawn.
 */
package com.example.roguelite.client.particle;

import com.example.roguelite.init.ModParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Client-side particles for the frost, gold, shadow, mirror, heal and spectral effects.
 * All of them render at full brightness.
 */
public final class IceParticles {

    /**
     * Packed light value with block and sky light both at their maximum, returned by both classes'
     * getLightColor so the particles ignore world lighting.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    private IceParticles() {
    }

    public static void register(RegisterParticleProvidersEvent event) {
        // Sparkle scales the given velocity by 0.2, so frost sparkles and gold sparks move at a
        // fifth of the spawn velocity.
        event.registerSpriteSet(ModParticles.FROST_SPARKLE.get(),
                sprites -> (type, level, x, y, z, dx, dy, dz) ->
                        new Sparkle(level, x, y, z, dx, dy, dz, sprites));
        event.registerSpriteSet(ModParticles.ICE_FRAGMENT.get(),
                sprites -> (type, level, x, y, z, dx, dy, dz) ->
                        new Fragment(level, x, y, z, dx, dy, dz, sprites));
        event.registerSpriteSet(ModParticles.GOLD_SPARK.get(),
                sprites -> (type, level, x, y, z, dx, dy, dz) ->
                        new Sparkle(level, x, y, z, dx, dy, dz, sprites));
        // The following sparkles take five times the given velocity.
        event.registerSpriteSet(ModParticles.SHADOW_WISP.get(),
                sprites -> (type, level, x, y, z, dx, dy, dz) ->
                        new Sparkle(level, x, y, z, dx * 5, dy * 5, dz * 5, sprites));
        event.registerSpriteSet(ModParticles.MIRROR_SHARD.get(),
                sprites -> (type, level, x, y, z, dx, dy, dz) ->
                        new Fragment(level, x, y, z, dx, dy, dz, sprites));
        event.registerSpriteSet(ModParticles.MIRROR_GLINT.get(),
                sprites -> (type, level, x, y, z, dx, dy, dz) ->
                        new Sparkle(level, x, y, z, dx * 5, dy * 5, dz * 5, sprites));
        event.registerSpriteSet(ModParticles.HEAL_CROSS.get(),
                sprites -> (type, level, x, y, z, dx, dy, dz) ->
                        new Sparkle(level, x, y, z, dx * 5, dy * 5, dz * 5, sprites));
        event.registerSpriteSet(ModParticles.SPECTRAL_WISP.get(),
                sprites -> (type, level, x, y, z, dx, dy, dz) ->
                        new Sparkle(level, x, y, z, dx * 5, dy * 5, dz * 5, sprites));
    }

    /** Cycles between the two sparkle frames and fades out. */
    static final class Sparkle extends TextureSheetParticle {
        private final SpriteSet sprites;

        Sparkle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
            // The superclass gets zero velocity, and the motion is assigned directly below, so it
            // comes only from this constructor.
            super(level, x, y, z, 0, 0, 0);
            this.sprites = sprites;
            // Each horizontal speed gets random jitter in the range -0.005 to 0.005.
            this.xd = dx * 0.2 + (random.nextDouble() - 0.5) * 0.01;
            // Adds a constant small downward drift. With gravity zero, nothing else pulls the
            // sparkle down.
            this.yd = dy * 0.2 - 0.005;
            this.zd = dz * 0.2 + (random.nextDouble() - 0.5) * 0.01;
            // Lives 10 to 19 ticks. Its size is 0.06 to 0.11.
            this.lifetime = 10 + random.nextInt(10);
            this.quadSize = 0.06f + random.nextFloat() * 0.05f;
            this.gravity = 0.0f;
            this.friction = 0.9f;
            // get(i, 1) picks the first sprite for 0 and the last sprite for 1.
            setSprite(sprites.get(0, 1));
        }

        @Override
        public void tick() {
            super.tick();
            // super.tick can remove the particle once its age reaches the lifetime. The sprite and
            // alpha updates are skipped in that case.
            if (removed) return;
            // twinkle between the two sheet frames
            setSprite(sprites.get((age / 2 + (int) (x * 7)) % 2 == 0 ? 0 : 1, 1));
            // The sparkle stays opaque until its last six ticks, then fades linearly. With
            // lifetime 15 and age 12, alpha is 3/6 = 0.5.
            alpha = Math.min(1.0f, (lifetime - age) / 6.0f);
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }

        @Override
        protected int getLightColor(float partialTick) {
            return FULL_BRIGHT;
        }
    }

    /** Falling chunk that tumbles while airborne and fades out. */
    static final class Fragment extends TextureSheetParticle {
        private final float spin;

        /**
         * The velocity goes to the superclass unchanged. Sprite choice is random from the set.
         */
        Fragment(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
            super(level, x, y, z, dx, dy, dz);
            this.pickSprite(sprites);
            this.lifetime = 25 + random.nextInt(15);
            this.quadSize = 0.07f + random.nextFloat() * 0.06f;
            this.gravity = 0.9f;
            this.friction = 0.96f;
            // Turns up to 0.3 radians per tick in either direction.
            this.spin = (random.nextFloat() - 0.5f) * 0.6f;
            this.roll = random.nextFloat() * (float) Math.PI * 2.0f;
            // Matching oRoll to the random start angle keeps the first frame from interpolating
            // rotation from zero.
            this.oRoll = this.roll;
        }

        @Override
        public void tick() {
            super.tick();
            // The previous roll is saved before changing it, so rendering can interpolate between
            // ticks.
            this.oRoll = this.roll;
            // Tumbling stops once the fragment lands.
            if (!this.onGround) this.roll += this.spin;
            // Fades over the last eight ticks of its 25 to 39 tick life.
            this.alpha = Math.min(1.0f, (this.lifetime - this.age) / 8.0f);
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }

        @Override
        protected int getLightColor(float partialTick) {
            return FULL_BRIGHT;
        }
    }
}
