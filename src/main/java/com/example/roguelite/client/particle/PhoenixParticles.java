/*
 * Registers three phoenix particle types on the client, each through a small record that turns the
 * loaded sprite set into a particle factory. Feathers spin and weave as they sink slowly. Embers
 * rise, step through their sprite animation and shrink. Wing pieces stay in place for a few ticks,
 * and the first velocity argument is read as a heat value that picks their sprite and size. All
 * three classes use the translucent sheet and fixed maximum light.
 */
package com.example.roguelite.client.particle;

import com.example.roguelite.init.ModParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Phoenix particles: feathers, rising embers and the wing pieces. Client only.
 * All of them render at full brightness.
 */
public final class PhoenixParticles {

    /**
     * Packed light value with block and sky light both at their maximum.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    private PhoenixParticles() {
    }

    public static void register(RegisterParticleProvidersEvent event) {
        // Each record's constructor takes the SpriteSet, so a constructor reference serves as the
        // sprite-set registration.
        event.registerSpriteSet(ModParticles.PHOENIX_FEATHER.get(), FeatherProvider::new);
        event.registerSpriteSet(ModParticles.PHOENIX_EMBER.get(), EmberProvider::new);
        event.registerSpriteSet(ModParticles.PHOENIX_WING.get(), WingProvider::new);
    }

    record FeatherProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Feather createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            return new Feather(level, x, y, z, dx, dy, dz, sprites);
        }
    }

    record EmberProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Ember createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            return new Ember(level, x, y, z, dx, dy, dz, sprites);
        }
    }

    /** Creates a wing piece; {@code dx} carries the heat, the other speeds are ignored. */
    record WingProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Wing createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            // Only dx is forwarded, as the heat. dy and dz are dropped.
            return new Wing(level, x, y, z, dx, sprites);
        }
    }

    /** Spinning feather that sways sideways as it drifts. */
    static final class Feather extends TextureSheetParticle {
        private final float spin;
        private final float swayPhase;

        Feather(ClientLevel level, double x, double y, double z, double dx, double dy, double dz,
                SpriteSet sprites) {
            super(level, x, y, z, 0, 0, 0);
            this.xd = dx;
            this.yd = dy;
            this.zd = dz;
            this.pickSprite(sprites);
            this.lifetime = 40 + random.nextInt(25);
            this.quadSize = 0.12f + random.nextFloat() * 0.06f;
            // very light gravity so it sinks slowly
            this.gravity = 0.012f;
            this.friction = 0.92f;
            // Spin is up to 0.125 radians per tick in either direction. The sway phase is random
            // per feather.
            this.spin = (random.nextFloat() - 0.5f) * 0.25f;
            this.swayPhase = random.nextFloat() * (float) Math.PI * 2.0f;
            this.roll = random.nextFloat() * (float) Math.PI * 2.0f;
            this.oRoll = this.roll;
        }

        @Override
        public void tick() {
            super.tick();
            this.oRoll = this.roll;
            this.roll += this.spin;
            // a little sideways weave so the trail isn't a straight line
            double sway = Mth.sin(this.age * 0.25f + this.swayPhase) * 0.004;
            this.xd += sway;
            this.zd += Mth.cos(this.age * 0.25f + this.swayPhase) * 0.004;
            // left is the fraction of the lifetime remaining, from 1 at spawn to 0 at the end.
            float left = (float) (this.lifetime - this.age) / (float) this.lifetime;
            // Tripling the fraction keeps the feather opaque for two thirds of its life. With
            // lifetime 60 and age 50, left is 1/6, so alpha is 0.5.
            this.alpha = Math.min(1.0f, left * 3.0f);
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

    /** Rising spark that animates through its sprites and shrinks as it ages. */
    static final class Ember extends TextureSheetParticle {
        private final SpriteSet sprites;
        private final float startSize;

        Ember(ClientLevel level, double x, double y, double z, double dx, double dy, double dz,
                SpriteSet sprites) {
            super(level, x, y, z, 0, 0, 0);
            this.sprites = sprites;
            this.xd = dx;
            this.yd = dy;
            this.zd = dz;
            this.lifetime = 10 + random.nextInt(8);
            // startSize is stored because quadSize is recomputed from it every tick.
            this.startSize = 0.05f + random.nextFloat() * 0.04f;
            this.quadSize = this.startSize;
            // Negative gravity makes the ember accelerate upward. High friction (0.86 per tick)
            // damps its starting velocity quickly.
            this.gravity = -0.01f;
            this.friction = 0.86f;
            this.setSpriteFromAge(sprites);
        }

        @Override
        public void tick() {
            super.tick();
            // setSpriteFromAge steps through the sprite set over the lifetime. It is skipped once
            // super.tick has removed the ember.
            if (!removed) this.setSpriteFromAge(this.sprites);
            // shrink toward half the starting size over the lifetime
            this.quadSize = this.startSize * (1.0f - 0.5f * this.age / (float) this.lifetime);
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

    /**
     * A motionless wing piece that lives for four ticks. The heat, clamped to
     * 0..1, picks one of four sprites and makes the quad smaller as it rises.
     */
    static final class Wing extends TextureSheetParticle {
        Wing(ClientLevel level, double x, double y, double z, double heat, SpriteSet sprites) {
            // All motion is zeroed, and the physics and gravity are off, so the piece stays where
            // it was spawned.
            super(level, x, y, z, 0, 0, 0);
            this.xd = 0.0;
            this.yd = 0.0;
            this.zd = 0.0;
            this.hasPhysics = false;
            this.gravity = 0;
            this.lifetime = 4;
            // Clamping keeps the sprite index within 0 to 3. For example, heat 0.5 gives
            // round(1.5) = 2, the third of four sprites, and a size of 0.17 - 0.035 = 0.135. Heat
            // 0 gives 0.17, and heat 1 gives 0.10.
            float h = Mth.clamp((float) heat, 0f, 1f);
            this.setSprite(sprites.get(Math.round(h * 3), 3));
            this.quadSize = 0.17f - 0.07f * h;
        }

        @Override
        public void tick() {
            // super.tick is not called, so the position never changes. Copying it to the previous
            // position keeps interpolation still.
            this.xo = this.x;
            this.yo = this.y;
            this.zo = this.z;
            // Age increments from 0 on each tick. The piece is removed on the call where age was
            // already 4, leaving age at 5.
            if (this.age++ >= this.lifetime) this.remove();
            // fades from opaque down to 40% over its life
            this.alpha = 1.0f - (float) this.age / (this.lifetime + 1) * 0.6f;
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
