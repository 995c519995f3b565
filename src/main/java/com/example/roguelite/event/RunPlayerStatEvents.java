/*
 * Rebuilds each run player's attributes from their run stats on every server level tick while a
 * wave run is active. Base values for max health, armor, attack damage, attack speed and movement
 * speed are overwritten on each tick, so any other write to those bases is replaced within a tick.
 * The same pass advances the timed stat states (momentum, shield regen, second wind) before it
 * reads them. It also applies regen and class auras keyed to the game time, and once a second it
 * sends the full stat set to the client.
 */
package com.example.roguelite.event;

import com.example.roguelite.artifact.ArtifactEffects;
import com.example.roguelite.artifact.ArtifactManager;
import com.example.roguelite.artifact.ArtifactType;
import com.example.roguelite.artifact.WarCryFx;
import com.example.roguelite.combat.PlayerDamage;
import com.example.roguelite.combat.RunClassManager;
import com.example.roguelite.combat.RunPlayerStats;
import com.example.roguelite.combat.RunPlayerStatsManager;
import com.example.roguelite.combat.ShieldFx;
import com.example.roguelite.coop.CoopManager;
import com.example.roguelite.init.ModItems;
import com.example.roguelite.network.ModNetwork;
import com.example.roguelite.network.S2CSyncPlayerStatsPayload;
import com.example.roguelite.wave.WaveManager;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class RunPlayerStatEvents {

    /**
     * Max health is 20 plus the stat bonus, cut by a fifth with Pacte Sanglant: a bonus of 10
     * gives 30, or 24 with the pact. The base is written only when it differs, so an unchanged
     * value is not set again on every tick.
     */
    public static void applyMaxHealth(ServerPlayer player, RunPlayerStats stats) {
        AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null) {
            return;
        }

        double base = 20.0 + stats.getBonusMaxHealth();

        if (ArtifactManager.hasArtifact(player, ArtifactType.PACTE_SANGLANT)) {
            base *= 0.80;
        }

        if (maxHealth.getBaseValue() != base) {
            maxHealth.setBaseValue(base);
        }
    }

    @SubscribeEvent
    public void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        WaveManager manager = WaveManager.get(level);
        if (!manager.isActive()) {
            return;
        }

        long gameTime = level.getGameTime();

        for (ServerPlayer player : manager.getRunPlayersPublic(level)) {
            RunPlayerStats stats = RunPlayerStatsManager.get(player);

            // Any of these attributes may be null, and each null one is simply skipped below.
            AttributeInstance armor = player.getAttribute(Attributes.ARMOR);
            AttributeInstance attackDamage = player.getAttribute(Attributes.ATTACK_DAMAGE);
            AttributeInstance attackSpeed = player.getAttribute(Attributes.ATTACK_SPEED);
            AttributeInstance moveSpeed = player.getAttribute(Attributes.MOVEMENT_SPEED);

            boolean hasPacteSanglant = ArtifactManager.hasArtifact(player, ArtifactType.PACTE_SANGLANT);

            // Max health is set before the clamp further down, so a lowered maximum pulls current
            // health down in the same tick.
            applyMaxHealth(player, stats);

            if (armor != null) {
                // Zeroing the base leaves armor to attribute modifiers only. The bonus-armor stat
                // is not added here.
                armor.setBaseValue(0.0);
            }

            boolean rageActive = ArtifactManager.hasArtifact(player, ArtifactType.RAGE_BERSERKER)
                    && ArtifactEffects.isRageActive(player);

            // Both bonuses scale the attack-damage stat: with a bonus of 10, rage adds 2 and the
            // pact adds 3.5.
            double rageDamageBonus = rageActive ? stats.getBonusAttackDamage() * 0.20 : 0.0;
            double pacteDamageBonus = hasPacteSanglant ? stats.getBonusAttackDamage() * 0.35 : 0.0;

            if (attackDamage != null) {
                ItemStack held = player.getMainHandItem();
                if (held.is(ModItems.RUN_SWORD.get())) {
                    // Only the run sword gets the scaled damage. A bonus of 10 with rage and the
                    // pact gives 2 + 10 + 2 + 3.5 = 17.5, and any other held item gets a flat 1.
                    attackDamage.setBaseValue(2.0 + stats.getBonusAttackDamage() + rageDamageBonus + pacteDamageBonus);
                } else {
                    attackDamage.setBaseValue(1.0);
                }
            }

            if (player.getHealth() > player.getMaxHealth()) {
                player.setHealth(player.getMaxHealth());
            }

            // Regen is counted in half hearts per minute, one health point equals one half heart,
            // and a second is 20 ticks.
            int regen = stats.getRegenHalfHeartsPerMinute();
            if (regen > 0 && player.isAlive() && player.getHealth() < player.getMaxHealth()) {
                if (regen <= 60) {
                    // Integer division rounds the interval down, so 7 gives 171 ticks, slightly
                    // faster than 7 per minute. The check uses the shared game time, so every
                    // player heals on the same ticks.
                    int ticksPerOneHp = 1200 / regen;
                    if (gameTime % ticksPerOneHp == 0) {
                        player.heal(1.0F);
                    }
                } else {
                    if (gameTime % 20 == 0) {
                        // Above 60, the heal runs once a second in fractional amounts: 90 gives
                        // 1.5 per second, which is 90 per minute.
                        player.heal(regen / 60.0F);
                    }
                }
            }

            // Bonus de vitesse d'attaque (rage, momentum)
            double rageSpeedBonus = rageActive ? stats.getAttackSpeedBonus() * 0.30 : 0.0;
            // Momentum is ticked before it is read, both here and for movement speed below, so
            // both reads use the same updated state.
            stats.tickMomentum();
            double momentumSpeedBonus = stats.isMomentumActive() ? stats.getMomentumBonus() : 0.0;

            if (attackSpeed != null) {
                // Example: a bonus of 1.0 with rage and a momentum bonus of 0.5 gives 4.0 + 1.0 +
                // 0.3 + 0.5 = 5.8, before the war cry multiplier.
                double atkSpd = 4.0 + stats.getAttackSpeedBonus() + rageSpeedBonus + momentumSpeedBonus;
                if (WarCryFx.isBuffed(player.getUUID())) {
                    atkSpd *= WarCryFx.ATTACK_SPEED_MULT;
                }
                attackSpeed.setBaseValue(atkSpd);
            }

            if (moveSpeed != null) {
                // The move-speed stat is a percentage of the 0.10 base: 20 gives 0.12, and active
                // momentum raises that to 0.138.
                double baseMoveSpeed = 0.10 + (stats.getMoveSpeedBonus() / 100.0) * 0.10;
                // Momentum boost de vitesse de deplacement
                if (stats.isMomentumActive()) {
                    baseMoveSpeed *= 1.15;
                }
                moveSpeed.setBaseValue(baseMoveSpeed);
            }

            // ---- Bouclier temporaire (regen + indicateur visuel) ----
            stats.tickShieldRegen();
            // Syncing after the regen tick lets the indicator show the value after this tick's
            // regen.
            ShieldFx.syncIfChanged(player, stats);

            // ---- Second Souffle (regen passive quand PV < 20%) ----
            stats.tickSecondWind();
            if (stats.getSecondWindRegen() > 0.0 && player.isAlive()) {
                float healthPercent = player.getHealth() / player.getMaxHealth();
                // Activation needs health under 20% of max and readiness from the timer ticked
                // just above.
                if (healthPercent < 0.20f && stats.isSecondWindReady()) {
                    stats.activateSecondWind();
                }
                if (stats.isSecondWindActive()) {
                    // The regen stat is divided by 20 because this runs every tick, so the stat is
                    // per second: 2.0 heals 0.1 on each tick.
                    player.heal((float) (stats.getSecondWindRegen() / 20.0));
                }
            }

            // ---- Aura Chad (degats autour du joueur) ----
            if (RunClassManager.isChad(player)) {
                double totalAtkSpd = stats.getAttackSpeedBonus() + rageSpeedBonus + momentumSpeedBonus;
                // Higher attack speed shortens the aura interval, with a floor of 2 ticks: a total
                // of 2.0 gives 7 ticks, and a total of 6.0 gives -1, which is raised to 2.
                int auraCooldown = Math.max(2, (int)(10.0 - totalAtkSpd * 1.5));
                if (gameTime % auraCooldown == 0) {
                    double auraRadius = 3.0 * stats.getAoeMultiplier();
                    // A bonus of 10 gives 1.5 + 3 = 4.5 damage per pulse to each living wave mob
                    // in the inflated box.
                    float auraDamage = 1.5F + (float)(stats.getBonusAttackDamage() * 0.30);
                    AABB auraBox = player.getBoundingBox().inflate(auraRadius);
                    List<Mob> auraMobs =
                            level.getEntitiesOfClass(Mob.class, auraBox,
                                    mob -> mob.isAlive() && manager.isWaveMob(mob));
                    for (Mob mob : auraMobs) {
                        PlayerDamage.hit(level, player, mob, auraDamage, PlayerDamage.Kind.PHYSICAL);
                    }
                    // Particles show only on ticks that are multiples of both the interval and 10,
                    // so with a 7-tick interval they appear every 70 ticks.
                    if (gameTime % 10 == 0) {
                        level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                                player.getX(), player.getY() + 0.5, player.getZ(),
                                5, auraRadius * 0.5, 0.3, auraRadius * 0.5, 0.01);
                        level.sendParticles(ParticleTypes.ENCHANTED_HIT,
                                player.getX(), player.getY() + 0.5, player.getZ(),
                                3, auraRadius * 0.3, 0.3, auraRadius * 0.3, 0.02);
                    }
                }
            }

            // ---- Archer : vitesse haute -> Haste visible ----
            if (RunClassManager.isArcher(player)) {
                // Unlike the Chad aura, this total leaves momentum out.
                double totalAtkSpd = stats.getAttackSpeedBonus() + rageSpeedBonus;
                if (totalAtkSpd >= 0.5) {
                    // Each 0.5 of total speed adds one Haste level, capped at amplifier 2: 0.5
                    // gives 0, 1.2 gives 1 and 2.0 gives 2.
                    int hasteLevel = Math.min(2, (int)(totalAtkSpd / 0.5) - 1);
                    if (hasteLevel >= 0) {
                        // The 12-tick effect is added again on every tick, so it runs out shortly
                        // after the speed drops below the threshold.
                        player.addEffect(new MobEffectInstance(
                                MobEffects.DIG_SPEED,
                                12, hasteLevel, false, false, false));
                    }
                }
            }

            // ---- Aura de soin (soigne les coequipiers blesses proches) ----
            if (stats.getHealAuraHpPerMin() > 0.0 && gameTime % 20 == 0) {
                // The stat is per minute and this runs once a second, so 30 per minute heals 0.5
                // each second.
                float healPerSecond = (float)(stats.getHealAuraHpPerMin() / 60.0);
                // Only coop teammates within 4 blocks who are alive and below max health are
                // healed. The aura never heals the player who carries it.
                if (CoopManager.isInCoop(player)) {
                    for (ServerPlayer teammate : CoopManager.getTeamPlayers(player)) {
                        if (teammate == player) continue;
                        if (teammate.distanceTo(player) <= 4.0 && teammate.isAlive()
                                && teammate.getHealth() < teammate.getMaxHealth()) {
                            teammate.heal(healPerSecond);
                        }
                    }
                }
            }

            // The payload takes its fields by position, so adding or moving a stat means keeping
            // this order in step with the payload's constructor.
            if (gameTime % 20 == 0) {
                // Synchronisation des stats vers le client, une fois par seconde.
                ModNetwork.send(player,
                        new S2CSyncPlayerStatsPayload(
                                stats.getBonusAttackDamage(),
                                stats.getBonusArmor(),
                                stats.getBonusMaxHealth(),
                                stats.getRegenHalfHeartsPerMinute(),
                                stats.getLuck(),
                                stats.getCritChance(),
                                stats.getCritDamageBonus(),
                                stats.getAttackSpeedBonus(),
                                stats.getTemporaryShield(),
                                stats.getMaxTemporaryShield(),
                                stats.hasFireSword(),
                                stats.getBonusFireDamage(),
                                stats.hasFireCrit(),
                                stats.hasBleedSword(),
                                stats.getBonusBleedDamage(),
                                stats.hasBleedCrit(),
                                stats.hasExplodeOnKill(),
                                stats.getLifestealPercent(),
                                stats.getAoeSizeBonus(),
                                stats.getHealingEfficiency(),
                                stats.hasFireBow(),
                                stats.hasBleedBow(),
                                stats.getEliteSpawnChance(),
                                stats.getDodgeChance(),
                                stats.getThornsPercent(),
                                stats.getExecuteThresholdBonus(),
                                stats.getCritHealAmount(),
                                stats.getDamageLowHpBonus(),
                                stats.getMultishotChance(),
                                stats.getComboDamagePercent(),
                                stats.getArmorPenPercent(),
                                stats.getCleavePercent(),
                                stats.getPoisonDps(),
                                stats.getRageGrowthPercent(),
                                stats.getDoubleHitChance(),
                                stats.hasCritArmorPen(),
                                stats.getArrowBouncePercent(),
                                stats.getChargedShotBonus(),
                                stats.getDeadlyMarkBonus(),
                                stats.getSecondWindRegen(),
                                stats.getHealAuraHpPerMin(),
                                stats.getFortifyPerWave(),
                                stats.getDamageAbsorptionPercent(),
                                stats.getVampCritPercent(),
                                stats.getEliteDamageBonus(),
                                stats.getMomentumBonus(),
                                stats.getMoveSpeedBonus(),
                                stats.getDifficultyBonus()
                        ));
            }
        }
    }
}
