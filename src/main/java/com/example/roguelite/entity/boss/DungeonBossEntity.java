/*
 * Base for the roguelite's bosses: customServerAiStep runs each server tick, updating the boss
 * bar, firing the one-time enrage at half health, and then either advancing the current attack
 * through tickAttack or asking chooseAttack for a new one. Subclasses begin attacks with
 * startAttack, which writes the attack id into synced data so the client can time its animation
 * with getAttackTime, and endAttack sets it back to 0 when the countdown runs out. Players are
 * added to the boss bar as they start seeing the entity, and the boss ignores its own damage, wall
 * and cramming damage, despawning and fall damage.
 */
package com.example.roguelite.entity.boss;

import com.example.roguelite.wave.WaveManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Classe mare dels bosses del roguelite.
 * Gestiona la boss bar, l'enrage al 50% de vida i el cicle d'atacs.
 */
public abstract class DungeonBossEntity extends Monster {
    /**
     * Synced to clients and also used on the server as the flag that lets enrage happen only once.
     */
    private static final EntityDataAccessor<Boolean> DATA_ENRAGED =
            SynchedEntityData.defineId(DungeonBossEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Stored as a byte, so attack ids must fit in a byte, and 0 means no attack.
     */
    private static final EntityDataAccessor<Byte> DATA_ATTACK =
            SynchedEntityData.defineId(DungeonBossEntity.class, EntityDataSerializers.BYTE);

    protected final ServerBossEvent bossEvent;
    /** Ticks restants de l'atac actual */
    protected int attackTicks;
    /**
     * Each side keeps its own value: the server stamps it in startAttack and the client in
     * onSyncedDataUpdated.
     */
    private int attackStartTick;

    protected DungeonBossEntity(EntityType<? extends DungeonBossEntity> type, Level level, String nameKey, BossEvent.BossBarColor color) {
        super(type, level);
        // The boss gives no experience and is marked persistent so it stays loaded.
        this.xpReward = 0;
        this.setPersistenceRequired();
        // The bar starts at the subclass's color, switches to red on enrage, and darkens the
        // screen of the players who see it.
        this.bossEvent = new ServerBossEvent(Component.translatable(nameKey), color, BossEvent.BossBarOverlay.NOTCHED_10);
        this.bossEvent.setDarkenScreen(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ENRAGED, false);
        builder.define(DATA_ATTACK, (byte) 0);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> data) {
        super.onSyncedDataUpdated(data);
        if (DATA_ATTACK.equals(data)) {
            // On the client this stamps the local tick when the new attack id arrives, so
            // getAttackTime counts from that moment.
            this.attackStartTick = this.tickCount;
        }
    }

    public boolean isEnraged() {
        return this.entityData.get(DATA_ENRAGED);
    }

    /** atac actual, sincronitzat amb el client */
    public int getAttack() {
        return this.entityData.get(DATA_ATTACK);
    }

    /** temps des de l'inici de l'atac actual, interpolable */
    public float getAttackTime(float partialTick) {
        // An attack stamped at tick 100, read at tick 112 with a partial tick of 0.5, gives 12.5.
        return this.tickCount - this.attackStartTick + partialTick;
    }

    /** inicia un atac amb la seva durada en ticks */
    protected void startAttack(int attack, int duration) {
        this.entityData.set(DATA_ATTACK, (byte) attack);
        this.attackStartTick = this.tickCount;
        // customServerAiStep decrements before calling tickAttack, so a duration of 30 gives calls
        // with remaining 29 down to 0.
        this.attackTicks = duration;
    }

    protected void endAttack() {
        this.entityData.set(DATA_ATTACK, (byte) 0);
        this.attackTicks = 0;
    }

    protected List<ServerPlayer> targets(ServerLevel level) {
        return WaveManager.get(level).getBossTargets(level, this);
    }

    /**
     * Gestiona la progressió dels atacs, l'enrage i la boss bar.
     */
    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        ServerLevel level = (ServerLevel) this.level();

        // Health over max health fills the bar from 0 to 1.
        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());

        // Enrage at 50% HP
        if (!isEnraged() && this.getHealth() <= this.getMaxHealth() * 0.5F) {
            this.entityData.set(DATA_ENRAGED, true);
            this.bossEvent.setColor(BossEvent.BossBarColor.RED);
            onEnrage(level);
            for (ServerPlayer player : this.bossEvent.getPlayers()) {
                // Only players on the boss bar get the message; its key is the entity type's
                // description id plus ".enraged".
                player.sendSystemMessage(Component.translatable(this.getType().getDescriptionId() + ".enraged").withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
            }
        }

        if (this.attackTicks > 0) {
            this.attackTicks--;
            tickAttack(level, getAttack(), this.attackTicks);
            // After endAttack no new attack is chosen on this tick; chooseAttack runs on the next
            // one.
            if (this.attackTicks == 0) {
                endAttack();
            }
        } else {
            chooseAttack(level);
        }
    }

    /** Cridat cada tick mentre dura un atac */
    protected abstract void tickAttack(ServerLevel level, int attack, int remaining);

    /** Cridat quan no hi ha cap atac en curs */
    protected abstract void chooseAttack(ServerLevel level);

    /** Cridat un cop quan el boss s'enrabia */
    protected abstract void onEnrage(ServerLevel level);

    // --- Invulnerable al dany de paret i d'aglomeració ---

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage whose source entity is the boss itself is ignored, as is suffocation and cramming
        // damage.
        if (source.getEntity() == this) {
            return false;
        }
        if (source.is(DamageTypes.IN_WALL) || source.is(DamageTypes.CRAMMING)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    // --- Boss bar ---

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // The boss bar's audience follows visibility, so only players tracking the boss see it.
        this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    @Override
    public void setCustomName(Component name) {
        super.setCustomName(name);
        // Uses the display name so a custom name replaces the translated default on the bar.
        this.bossEvent.setName(this.getDisplayName());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A custom name loaded from saved data is applied to the bar here as well.
        if (this.hasCustomName()) {
            this.bossEvent.setName(this.getDisplayName());
        }
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Bosses never despawn based on distance, which works together with setPersistenceRequired
        // in the constructor.
        return false;
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float damageMultiplier, DamageSource source) {
        return false;
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.HOSTILE;
    }

    @Override
    protected float getSoundVolume() {
        return 1.6F;
    }

}
