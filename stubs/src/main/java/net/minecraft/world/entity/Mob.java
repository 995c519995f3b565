// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.entity;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

/** A living entity with goals, a target, straight-line navigation and melee. */
public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected final LookControl lookControl;
    protected final MoveControl moveControl;
    protected final PathNavigation navigation;
    public int xpReward;
    private LivingEntity target;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        // Navigation here is always a plain straight-line PathNavigation; the game builds it
        // through an overridable createNavigation, which subclasses use to pick ground, water or
        // flying navigation.
        this.navigation = new PathNavigation(this);
        if (level != null && !level.isClientSide) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected void registerGoals() {}
    protected void customServerAiStep() {}

    @Override
    protected void serverAiStep() {
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
        // Body yaw is pulled to within 45° of the head in a single tick here; the game turns the
        // body gradually through a separate body-rotation control.
        if (zza != 0) {
            yBodyRot = getYRot();
        } else {
            float d = Mth.wrapDegrees(yHeadRot - yBodyRot);
            if (Math.abs(d) > 45) yBodyRot += d - Math.signum(d) * 45;
            setYRot(yBodyRot);
        }
    }

    @Override protected boolean isEffectiveAi() { return super.isEffectiveAi() && !noAi; }
    @Override protected boolean canMove() { return !noAi; }
    /** A mob without AI stands still: others bump into it, but it gathers no push of theirs. */
    @Override public boolean isPushable() { return super.isPushable() && !noAi; }

    public LookControl getLookControl() { return lookControl; }
    public MoveControl getMoveControl() { return moveControl; }
    public PathNavigation getNavigation() { return navigation; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    /** Bookkeeping only: the stand-in never despawns mobs. */
    public void setPersistenceRequired() {}
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return true; }
    protected SoundEvent getAmbientSound() { return null; }
    @Override protected int getBaseExperienceReward() { return xpReward; }

    public boolean isWithinMeleeAttackRange(LivingEntity other) {
        return getBoundingBox().inflate(0.83, 0, 0.83).intersects(other.getBoundingBox());
    }

    /** Melee hit: ATTACK_DAMAGE through the target's damage pipeline, then ATTACK_KNOCKBACK. */
    public boolean doHurtTarget(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        DamageSource source = damageSources().mobAttack(this);
        boolean hit = target.hurt(source, damage);
        if (hit) {
            float kb = (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK);
            if (kb > 0 && target instanceof LivingEntity le) {
                double yaw = Math.toRadians(getYRot());
                le.knockback(kb * 0.5, Math.sin(yaw), -Math.cos(yaw));
                setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
            }
        }
        return hit;
    }
}
