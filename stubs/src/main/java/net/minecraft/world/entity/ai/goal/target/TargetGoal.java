// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/** Keeps a target while it lives, stays within FOLLOW_RANGE and (if mustSee) is seen now and then. */
public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    protected LivingEntity targetMob;
    private int unseenTicks;

    protected TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    protected double getFollowDistance() { return mob.getAttributeValue(Attributes.FOLLOW_RANGE); }

    /**
     * Teams are never checked here, so a teammate can be targeted; the game's targeting conditions
     * refuse allied targets.
     */
    protected boolean canAttack(LivingEntity t) {
        return t != null && t != mob && t.isAlive() && !(t instanceof Player p && (p.isSpectator() || p.isCreative()))
                && mob.distanceToSqr(t) <= getFollowDistance() * getFollowDistance();
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity t = mob.getTarget() != null ? mob.getTarget() : targetMob;
        if (!canAttack(t)) return false;
        if (mustSee) {
            if (mob.hasLineOfSight(t)) unseenTicks = 0;
            else if (++unseenTicks > 60) return false;
        }
        mob.setTarget(t);
        return true;
    }

    @Override public void start() { unseenTicks = 0; }

    @Override
    public void stop() {
        mob.setTarget(null);
        targetMob = null;
    }
}
