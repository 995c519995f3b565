// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A client-side effect point: moves by its speed, falls by gravity, slows by friction, dies after lifetime ticks. */
public abstract class Particle {
    protected final ClientLevel level;
    protected double xo, yo, zo, x, y, z, xd, yd, zd;
    protected boolean onGround, hasPhysics = true, removed;
    protected int age, lifetime = 20;
    protected float gravity, friction = 0.98F;
    protected float rCol = 1, gCol = 1, bCol = 1, alpha = 1, roll, oRoll;
    protected final RandomSource random = RandomSource.create();

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        xo = x; yo = y; zo = z;
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        // Speeds are kept as given; the game's constructor adds random spread to them and picks a
        // random short lifetime.
        this.xd = xd; this.yd = yd; this.zd = zd;
    }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public void tick() {
        xo = x; yo = y; zo = z;
        if (age++ >= lifetime) { remove(); return; }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction; yd *= friction; zd *= friction;
        if (onGround) { xd *= 0.7; zd *= 0.7; }
    }

    /** Moves, stopping on the block boxes below or above when hasPhysics. */
    public void move(double dx, double dy, double dz) {
        double wanted = dy;
        // Only vertical movement collides here; the game clips all three axes against the
        // particle's bounding box.
        if (hasPhysics && dy != 0 && level != null) {
            AABB box = new AABB(x - 0.1, y, z - 0.1, x + 0.1, y + 0.2, z + 0.1);
            for (AABB b : level.collisionBoxes(null, box.expandTowards(new Vec3(0, dy, 0)))) {
                if (dy < 0 && b.maxY <= y + 1e-7) dy = Math.max(dy, b.maxY - y);
                else if (dy > 0 && b.minY >= y + 0.2 - 1e-7) dy = Math.min(dy, b.minY - y - 0.2);
            }
            if (dy != wanted) yd = 0;
        }
        onGround = wanted < 0 && dy != wanted;
        setPos(x + dx, y + dy, z + dz);
    }

    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }
    public abstract ParticleRenderType getRenderType();
    protected int getLightColor(float partialTick) { return LightTexture.FULL_BRIGHT; }
}
