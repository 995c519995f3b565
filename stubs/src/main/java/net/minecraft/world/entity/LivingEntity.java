// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** An entity with health, attributes, effects, equipment, the damage pipeline and walking physics. */
public abstract class LivingEntity extends Entity {
    private static final ResourceLocation SLOWNESS_ID = ResourceLocation.withDefaultNamespace("effect.slowness");
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    private float absorptionAmount;
    protected boolean dead;
    public int deathTime;
    public int hurtTime;
    protected float lastHurt;
    private LivingEntity lastHurtByMob;
    private Player lastHurtByPlayer;
    private int lastHurtByMobTimestamp;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public boolean swinging;
    public int swingTime;
    public float attackAnim, oAttackAnim;
    private ItemStack mainHand = ItemStack.EMPTY;
    /** Forward walking input (along yRot), set by the AI each tick. */
    public float zza;
    protected float speed;
    protected boolean jumping;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type), this::onAttributesChanged);
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.MAX_ABSORPTION).add(Attributes.SCALE)
                .add(Attributes.STEP_HEIGHT);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(CompoundTag tag) { setHealth(tag.getFloat("health")); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putFloat("health", getHealth()); }

    private void onAttributesChanged() {
        if (attributes != null && health > getMaxHealth()) health = getMaxHealth();
    }

    // ---- attributes

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public float getScale() { return attributes == null ? 1.0F : getAgeScale() * (float) getAttributeValue(Attributes.SCALE); }
    @Override public float getBbWidth() { return super.getBbWidth() * getScale(); }
    @Override public float getBbHeight() { return super.getBbHeight() * getScale(); }
    @Override public float getEyeHeight() { return super.getEyeHeight() * getScale(); }
    public boolean isBaby() { return false; }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public void setZza(float zza) { this.zza = zza; }
    public void setJumping(boolean jumping) { this.jumping = jumping; }
    protected float getAgeScale() { return isBaby() ? 0.5F : 1.0F; }

    // ---- health

    public float getHealth() { return health; }
    public void setHealth(float h) { health = Math.max(0.0F, Math.min(h, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) { if (getHealth() > 0.0F) setHealth(getHealth() + amount); }
    public float getAbsorptionAmount() { return absorptionAmount; }
    /** Held between 0 and the max-absorption attribute. */
    public void setAbsorptionAmount(float amount) { absorptionAmount = Math.max(0.0F, Math.min(amount, getMaxAbsorption())); }
    public float getMaxAbsorption() { return (float) getAttributeValue(Attributes.MAX_ABSORPTION); }
    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }
    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    public void setLastHurtByMob(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    // ---- equipment

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getItemBySlot(EquipmentSlot slot) { return mainHand; }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { mainHand = stack; }

    // ---- effects

    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }

    public boolean addEffect(MobEffectInstance inst) {
        // The game merges a new effect into the existing instance through its update step, so a
        // longer, weaker effect can stay hidden, and it posts NeoForge's effect events. Here the
        // new instance either wholly replaces the old one, when the old one is weaker than it, or
        // is refused.
        MobEffectInstance old = activeEffects.get(inst.getEffect().value());
        if (old != null && !old.isWeakerThan(inst)) return false;
        activeEffects.put(inst.getEffect().value(), inst);
        onEffectAdded(inst);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance old = activeEffects.remove(effect.value());
        if (old != null) onEffectRemoved(old);
        return old != null;
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) return false;
        for (MobEffectInstance i : new ArrayList<>(activeEffects.values())) removeEffect(i.getEffect());
        return true;
    }

    private void onEffectAdded(MobEffectInstance inst) {
        // Only slowness changes an attribute in this stub; in the game every effect applies its
        // own attribute modifiers.
        if (inst.getEffect().value() == MobEffects.MOVEMENT_SLOWDOWN.value()) {
            AttributeInstance speedAttr = getAttribute(Attributes.MOVEMENT_SPEED);
            if (speedAttr != null) {
                speedAttr.removeModifier(SLOWNESS_ID);
                speedAttr.addTransientModifier(new AttributeModifier(SLOWNESS_ID, -0.15 * (inst.getAmplifier() + 1),
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
    }

    private void onEffectRemoved(MobEffectInstance inst) {
        if (inst.getEffect().value() == MobEffects.MOVEMENT_SLOWDOWN.value()) {
            AttributeInstance speedAttr = getAttribute(Attributes.MOVEMENT_SPEED);
            if (speedAttr != null) speedAttr.removeModifier(SLOWNESS_ID);
        }
    }

    /** Periodic work of poison, wither and regeneration, then the countdown. */
    protected void tickEffects() {
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) {
            MobEffect e = inst.getEffect().value();
            int base = e == MobEffects.POISON.value() ? 25 : e == MobEffects.WITHER.value() ? 40 : e == MobEffects.REGENERATION.value() ? 50 : 0;
            int interval = base >> inst.getAmplifier();
            if (base > 0 && inst.getDuration() != 0 && (interval == 0 || inst.getDuration() % interval == 0)) {
                if (e == MobEffects.POISON.value()) { if (getHealth() > 1.0F) hurt(damageSources().magic(), 1.0F); }
                else if (e == MobEffects.WITHER.value()) hurt(damageSources().wither(), 1.0F);
                else if (getHealth() < getMaxHealth()) heal(1.0F);
            }
            if (!inst.tickDown() && activeEffects.get(e) == inst) {
                activeEffects.remove(e);
                onEffectRemoved(inst);
            }
        }
    }

    @Override
    public boolean isInvisible() { return hasEffect(MobEffects.INVISIBILITY); }

    @Override
    public boolean isCurrentlyGlowing() { return super.isCurrentlyGlowing() || hasEffect(MobEffects.GLOWING); }

    // ---- ticking

    @Override
    public void tick() {
        baseTick();
        aiStep();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        oAttackAnim = attackAnim;
        // The swing always lasts 6 ticks here; in the game, haste and mining fatigue lengthen or
        // shorten it.
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        }
        attackAnim = swingTime / 6.0F;
    }

    /** Starts an arm swing (6 ticks). */
    public void swing(InteractionHand hand) {
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
        }
    }

    /** Arm swing progress 0..1. */
    public float getAttackAnim(float partialTick) {
        float d = attackAnim - oAttackAnim;
        if (d < 0.0F) d++;
        return oAttackAnim + d * partialTick;
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (!level().isClientSide) tickEffects();
        if (isDeadOrDying()) tickDeath();
    }

    /** Removes the body 20 ticks after death; experience (no orbs in the stand-in) is announced then. */
    protected void tickDeath() {
        if (++deathTime >= 20 && !level().isClientSide && !isRemoved()) {
            if (lastHurtByPlayer != null && getBaseExperienceReward() > 0) {
                NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(this));
            }
            remove(RemovalReason.KILLED);
        }
    }

    protected int getBaseExperienceReward() { return 0; }

    protected boolean isEffectiveAi() { return !level().isClientSide; }
    protected boolean canMove() { return true; }
    protected void serverAiStep() {}

    public void aiStep() {
        if (isDeadOrDying()) { zza = 0; jumping = false; }
        else if (isEffectiveAi()) serverAiStep();
        if (canMove()) travel();
        if (!level().isClientSide && !isDeadOrDying()) {
            for (Entity e : level().getEntities(this, getBoundingBox(), x -> x.isPushable() && x != this)) e.push(this);
        }
    }

    /** Walking: input acceleration, jump, move with collision, gravity and friction. */
    protected void travel() {
        if (jumping && onGround()) setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
        Vec3 v = getDeltaMovement();
        boolean slowFall = v.y <= 0 && hasEffect(MobEffects.SLOW_FALLING);
        if (slowFall) fallDistance = 0;
        double gravity = isNoGravity() || noPhysics ? 0 : slowFall ? 0.01 : 0.08;
        float accel = onGround() ? getSpeed() : 0.02F;
        double yaw = Math.toRadians(getYRot());
        setDeltaMovement(v.add(-Math.sin(yaw) * zza * accel, 0, Math.cos(yaw) * zza * accel));
        move(getDeltaMovement());
        // Ground friction is a fixed 0.6 here. The game reads the friction of the block below, so
        // ice or slime blocks change nothing in this stub.
        float friction = onGround() ? 0.6F * 0.91F : 0.91F;
        v = getDeltaMovement();
        setDeltaMovement(v.x * friction, (v.y - gravity) * 0.98, v.z * friction);
        jumping = false;
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        int d = (int) Math.ceil((fallDistance - 3.0F) * multiplier);
        if (d <= 0) return false;
        hurt(source, d);
        return true;
    }

    // ---- the damage pipeline (NeoForge order)

    protected boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || isInvulnerable() && !source.bypassesInvulnerability();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        if (source.isFire() && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        amount = Math.max(0.0F, incoming.getAmount());
        boolean fresh = true;
        if (invulnerableTime > 10 && !source.bypassesInvulnerability()) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtTime = 10;
        }
        if (source.getEntity() instanceof LivingEntity attacker) setLastHurtByMob(attacker);
        if (source.getEntity() instanceof Player p) lastHurtByPlayer = p;
        if (fresh) {
            hurtMarked = true;
            Entity direct = source.getDirectEntity();
            if (direct != null && direct != this && !source.bypassesInvulnerability()) {
                double dx = direct.getX() - getX(), dz = direct.getZ() - getZ();
                if (dx * dx + dz * dz < 1.0E-4) dx = (random.nextDouble() - random.nextDouble()) * 0.01;
                knockback(0.4, dx, dz);
            }
        }
        if (isDeadOrDying()) {
            die(source);
        } else if (fresh) {
            SoundEvent s = getHurtSound(source);
            if (s != null) playSound(s, getSoundVolume(), getVoicePitch());
        }
        return true;
    }

    /** Armor, absorption, LivingDamageEvent.Pre, health, LivingDamageEvent.Post. */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        // Only armor reduces damage here; the game then also reduces it by the resistance effect
        // and by protection enchantments.
        amount = getDamageAfterArmorAbsorb(source, amount);
        float afterAbsorb = Math.max(amount - getAbsorptionAmount(), 0.0F);
        setAbsorptionAmount(getAbsorptionAmount() - (amount - afterAbsorb));
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, afterAbsorb));
        float dealt = pre.getNewDamage();
        if (dealt != 0.0F) setHealth(getHealth() - dealt);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, dealt));
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_ARMOR)) return amount;
        return CombatRules.getDamageAfterAbsorb(this, amount, source, getArmorValue(), (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS));
    }

    /** Posts LivingDeathEvent; unless cancelled, marks the entity dead (removed 20 ticks later). */
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        if (isRemoved() || dead) return;
        dead = true;
        // The list starts empty and gets entries only from LivingDropsEvent listeners; the game
        // first fills it with loot-table and equipment drops.
        List<ItemEntity> drops = new ArrayList<>();
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops)).isCanceled()) {
            for (ItemEntity item : drops) level().addFreshEntity(item);
        }
        SoundEvent s = getDeathSound();
        if (s != null) playSound(s, getSoundVolume(), getVoicePitch());
        level().broadcastEntityEvent(this, (byte) 3);
    }

    @Override
    public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    /**
     * This stub uses the generic-kill source where the game uses the fell-out-of-world source, so
     * listeners see a different damage type.
     */
    @Override
    protected void onBelowWorld() { hurt(damageSources().genericKill(), 4.0F); }

    public void knockback(double strength, double x, double z) {
        // Unlike NeoForge, no LivingKnockBackEvent is posted here, so listeners cannot change or
        // cancel knockback.
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0) return;
        Vec3 v = getDeltaMovement();
        Vec3 d = new Vec3(x, 0, z).normalize().scale(strength);
        setDeltaMovement(v.x / 2.0 - d.x, onGround() ? Math.min(0.4, v.y / 2.0 + strength) : v.y, v.z / 2.0 - d.z);
    }

    protected SoundEvent getHurtSound(DamageSource source) { return null; }
    protected SoundEvent getDeathSound() { return null; }
    protected float getSoundVolume() { return 1.0F; }
    public float getVoicePitch() { return 1.0F; }

    public void setYHeadRot(float rot) { yHeadRot = rot; }

    @Override public boolean isPickable() { return !isRemoved(); }
    @Override public boolean isPushable() { return isAlive() && !isSpectator(); }

    /** True when no block collision box lies between the two eyes. */
    public boolean hasLineOfSight(Entity other) {
        // The game also returns false when the eyes are more than 128 blocks apart; this stub has
        // no distance limit.
        if (other.level() != level()) return false;
        return EntityHits.firstBlockHit(level(), this, getEyePosition(), other.getEyePosition()) == null;
    }
}
