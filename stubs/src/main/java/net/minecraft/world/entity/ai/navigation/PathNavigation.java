// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Straight-line navigation: steers the move control toward the goal until close enough. */
public class PathNavigation {
    protected final Mob mob;
    private boolean active;
    private double x, y, z, speedModifier;

    public PathNavigation(Mob mob) { this.mob = mob; }

    /**
     * Always returns true, with no path search: the stub only records a straight-line goal that
     * ignores blocks in the way, while the game's navigation returns false when it finds no path.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.speedModifier = speed;
        this.active = true;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) { return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed); }

    public void stop() { active = false; }
    public boolean isDone() { return !active; }

    public void tick() {
        if (!active) return;
        double dx = x - mob.getX(), dz = z - mob.getZ();
        double reach = mob.getBbWidth() > 0.75F ? mob.getBbWidth() / 2.0 : 0.75 - mob.getBbWidth() / 2.0;
        if (dx * dx + dz * dz < reach * reach) {
            stop();
            return;
        }
        mob.getMoveControl().setWantedPosition(x, y, z, speedModifier);
    }
}
