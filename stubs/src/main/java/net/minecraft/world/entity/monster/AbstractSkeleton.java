// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A bowman: keeps within 15 blocks of its target and shoots an arrow every 1-2 seconds when it sees it. */
public abstract class AbstractSkeleton extends Monster {
    protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) { super(type, level); }

    @Override
    protected void registerGoals() {
        // Only floating, shooting and looking around are set up; the game's skeleton also wanders,
        // avoids wolves and keeps out of the sun.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(4, new BowGoal());
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public void performRangedAttack(LivingEntity target, float power) {
        Arrow arrow = new Arrow(level(), this, new ItemStack(Items.ARROW), getMainHandItem());
        Vec3 to = new Vec3(target.getX() - getX(), target.getY() + target.getBbHeight() / 3.0 - arrow.getY(), target.getZ() - getZ());
        double h = Math.sqrt(to.x * to.x + to.z * to.z);
        // The inaccuracy is fixed at 4.0, while the game uses 14 minus four times the difficulty
        // id.
        arrow.shoot(to.x, to.y + h * 0.2, to.z, 1.6F, 4.0F);
        level().addFreshEntity(arrow);
    }

    private final class BowGoal extends Goal {
        private int attackTime = -1;

        BowGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        /**
         * No bow is needed here; the game's skeleton uses its bow goal only while holding a bow
         * and fights in melee otherwise.
         */
        @Override public boolean canUse() { return getTarget() != null && getTarget().isAlive(); }
        @Override public void stop() { attackTime = -1; getNavigation().stop(); }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            if (target == null) return;
            boolean sees = hasLineOfSight(target);
            double d = distanceToSqr(target);
            if (d > 15 * 15 || !sees) getNavigation().moveTo(target, 1.0);
            else getNavigation().stop();
            getLookControl().setLookAt(target, 30.0F, 30.0F);
            if (--attackTime <= 0 && sees && d <= 15 * 15) {
                performRangedAttack(target, 1.0F);
                attackTime = 20 + getRandom().nextInt(20);
            }
        }
    }
}
