package com.example.roguelite.event;

import com.example.roguelite.artifact.InfernalChainFx;
import com.example.roguelite.artifact.WarCryFx;
import com.example.roguelite.combat.PlayerDamage;
import com.example.roguelite.combat.RunClassManager;
import com.example.roguelite.combat.RunPlayerStats;
import com.example.roguelite.combat.RunPlayerStatsManager;
import com.example.roguelite.init.ModItems;
import com.example.roguelite.init.ModParticles;
import com.example.roguelite.wave.WaveManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Procs d'attaque quand un joueur attaque un mob en mode run :
 *  - Dégâts bonus à PV bas (damageLowHp)
 *  - Pénétration d'armure (armorPenPercent)
 *  - Bonus contre élites, mobs marqués, cibles à PV bas
 *  - Coup Critique (critChance / critDamage) + soin / vol de vie au critique
 *  - Frappe double, combo, feu, saignement, poison, marque mortelle
 *  - Multishot, rebond de flèche et cleave
 *
 * Tous ces effets s'appliquent de manière additive/multiplicative sur la
 * LivingIncomingDamageEvent.
 */
public class RunCombatProcEvents {

    /** Anti-réentrance : les dégâts infligés depuis ce handler (cleave…)
     *  ne relancent pas les procs. */
    private static final Set<UUID> PROCESSING = new HashSet<>();

    /**
     * Set des entity IDs ayant reçu un coup critique, consommés via consumeCrit.
     */
    private static final Set<Integer> CRIT_HITS = new HashSet<>();

    /** Test+remove : renvoie true si l'entité a reçu un crit pendant l'event. */
    public static boolean consumeCrit(int entityId) {
        // Returns true only once per crit, because the id is removed. A second call returns false
        // until that entity is crit again.
        return CRIT_HITS.remove(entityId);
    }

    /** Vide l'ensemble des crits en attente. */
    public static void clearCrits() { if (!CRIT_HITS.isEmpty()) CRIT_HITS.clear(); }

    /** Compteur par (joueur, entité) de coups directs pour la marque mortelle. */
    private static final java.util.Map<UUID, java.util.Map<UUID, Integer>> DEADLY_MARK_HITS = new java.util.HashMap<>();

    /** Purge la table deadly marks d'un joueur. */
    public static void resetDeadlyMarks(UUID playerUuid) {
        DEADLY_MARK_HITS.remove(playerUuid);
    }

    /** Nettoyage global : deadly marks, crits en attente et anti-réentrance. */
    public static void clearAll() {
        DEADLY_MARK_HITS.clear();
        CRIT_HITS.clear();
        PROCESSING.clear();
    }

    /**
     * Flat bonuses (charged shot, low HP, armor pen) are added before the multipliers, so every
     * later multiplier, crit included, also scales them. The order of the numbered steps changes
     * the result.
     */
    @SubscribeEvent
    public void onPlayerHit(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getEntity() instanceof LivingEntity target)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        if (target instanceof ServerPlayer) return; // pas d'attaque PvP
        // The guard is keyed by player. Cleave and other damage dealt from inside this handler
        // re-fire the event for the same player, fail this add and get no procs. It is added
        // before the isActive check, so the finally also clears it on that early return.
        if (!PROCESSING.add(player.getUUID())) return;
        try {
            WaveManager mgr = WaveManager.get(level);
            if (!mgr.isActive()) return;

            RunPlayerStats stats = RunPlayerStatsManager.get(player);
            // Coup direct = l'entité attaquante EST le joueur (pas un projectile/AoE)
            boolean isSwordHit = event.getSource().getDirectEntity() == player
                    && player.getMainHandItem().is(ModItems.RUN_SWORD.get());
            // Bonus and bounce arrows spawned below are crit arrows owned by the player. They
            // carry a tag so their hits skip every proc and cannot spawn more arrows.
            if (event.getSource().getDirectEntity() != null
                    && event.getSource().getDirectEntity().getTags().contains("roguelite_spawned_arrow")) return;
            boolean isArrowHit = event.getSource().getDirectEntity() instanceof net.minecraft.world.entity.projectile.AbstractArrow
                    && RunClassManager.isArcher(player);
            boolean isDirectHit = isSwordHit || isArrowHit;

            // Special archer : sans charge complète, toutes les flèches sont faibles
            if (isArrowHit) {
                net.minecraft.world.entity.projectile.AbstractArrow arrow =
                        (net.minecraft.world.entity.projectile.AbstractArrow) event.getSource().getDirectEntity();
                // A hit that is not full charge keeps only 15% of its damage (10 becomes 1.5) and
                // skips every proc below.
                if (!arrow.isCritArrow()) {
                    event.setAmount(event.getAmount() * 0.15f);
                    return;
                }
                // CHARGE COMPLÈTE : +bonus d'attaque flat + chargedShotBonus %
                event.setAmount(event.getAmount() + (float) stats.getBonusAttackDamage());
                if (stats.getChargedShotBonus() > 0) {
                    float chargedBonus = (float) (event.getAmount() * stats.getChargedShotBonus() / 100.0);
                    event.setAmount(event.getAmount() + chargedBonus);
                }
            }
            // 1. Dégâts bonus à PV bas
            if (stats.getDamageLowHpBonus() > 0
                    && player.getHealth() < player.getMaxHealth() * 0.5f) {
                event.setAmount(event.getAmount() + (float) stats.getDamageLowHpBonus());
            }
            // 2. Pénétration d'armure : +4% du score d'armure cible / 1% pén
            if (stats.getArmorPenPercent() > 0 && target instanceof Mob targetMob
                    && targetMob.getAttribute(Attributes.ARMOR) != null) {
                double targetArmor = targetMob.getAttributeValue(Attributes.ARMOR);
                if (targetArmor > 0) {
                    // For example, 50% pen against 20 armor adds 0.5 × 20 × 0.04 = 0.4 flat
                    // damage.
                    float armorPenBonus = (float) (stats.getArmorPenPercent() / 100.0 * targetArmor * 0.04);
                    event.setAmount(event.getAmount() + armorPenBonus);
                }
            }

            // 3. Dégâts supplémentaires aux élites (+X%)
            if (stats.getEliteDamageBonus() > 0 && target.getTags().contains("roguelite_elite")) {
                // The elite, Hunter, Tempête and deadly-mark bonuses multiply each other. An elite
                // at +20% that is also Tempête-marked takes ×1.2 × 1.2 = ×1.44.
                event.setAmount((float) (event.getAmount() * (1.0 + stats.getEliteDamageBonus() / 100.0)));
            }
            // 3.4. Instinct du Chasseur — +15% sous 25% PV cible.
            if (com.example.roguelite.artifact.ArtifactManager.hasArtifact(
                            player, com.example.roguelite.artifact.ArtifactType.INSTINCT_CHASSEUR)
                    && target.getHealth() < target.getMaxHealth() * 0.25f) {
                // Target health is read before this hit lands, and must be strictly below 25%.
                event.setAmount(event.getAmount() * 1.15f);
            }
            // 3.5. Bonus contre les mobs marqués "Tempête" (+20% dégâts reçus)
            if (target.getTags().contains("roguelite_tempete")) {
                event.setAmount(event.getAmount() * 1.20f);
            }
            // 3.6. Marque Mortelle — bonus +X% contre les mobs marqués deadlyMarked
            if (stats.getDeadlyMarkBonus() > 0
                    && target.getTags().contains("roguelite_deadly_marked")) {
                // The tag is only added at step 9.6, after this check, so the hit that applies the
                // mark does not get its bonus.
                event.setAmount((float) (event.getAmount() * (1.0 + stats.getDeadlyMarkBonus() / 100.0)));
            }

            // 4. Coup Critique : multiplie les dégâts et tag l'entité cible (voir consumeCrit).
            boolean crit = level.random.nextDouble() < (stats.getCritChance() / 100.0);
            if (crit) {
                CRIT_HITS.add(target.getId());
                event.setAmount((float) (event.getAmount() * stats.getCritDamageMultiplier()));
                if (stats.getCritHealAmount() > 0) {
                    // This is a flat heal, independent of the damage dealt.
                    player.heal((float) stats.getCritHealAmount());
                }
                // Pénétration d'armure gratuite sur coup critique
                if (stats.hasCritArmorPen() && target instanceof Mob targetMob
                        && targetMob.getAttribute(Attributes.ARMOR) != null) {
                    double targetArmor = targetMob.getAttributeValue(Attributes.ARMOR);
                    if (targetArmor > 0) {
                        float critArmorBonus = (float) (targetArmor * 0.04);
                        // Here critArmorBonus is a fraction, not flat damage. 10 armor gives ×1.4
                        // and 25 armor doubles the hit.
                        event.setAmount(event.getAmount() + event.getAmount() * critArmorBonus);
                    }
                }
                // Vol de vie déclenché sur coup critique (si vampCrit rang > 0)
                if (stats.getVampCritPercent() > 0) {
                    // Lifesteal uses the amount after the crit and crit armor pen, but before
                    // double hit and the later multipliers.
                    float healAmount = (float) (stats.getVampCritPercent() / 100.0 * event.getAmount());
                    player.heal(healAmount);
                }
            }
            // 4.6. Chance de frappe double : 1 coup à 2× dégâts.
            if (stats.getDoubleHitChance() > 0
                    && level.random.nextDouble() < (stats.getDoubleHitChance() / 100.0)) {
                // This roll is independent of the crit, so both can stack: ×crit then ×2.
                event.setAmount(event.getAmount() * 2.0f);
            }

            // 4.7. Chaîne Infernale sur coups non directs — uniquement Chad/Cactus,
            //      sur le coup principal d'une capacité (PlayerDamage.isMainHit())
            //      contre un mob de vague.
            if (!isDirectHit
                    && com.example.roguelite.artifact.ArtifactManager
                        .isChaineInfernaleReady(player.getUUID())
                    && (RunClassManager.isChad(player) || RunClassManager.isCactus(player))
                    && PlayerDamage.isMainHit()
                    && target instanceof net.minecraft.world.entity.Mob
                    && mgr.isWaveMob(target)) {
                InfernalChainFx.trigger(player, level, target);
            }

            // 4.8. VOILE DE L'OMBRE — la frappe directe marquée inflige ×3 + effets
            if (!isDirectHit) return; // procs uniquement sur attaques directes (épée/arc)

            // Everything from here runs only for sword hits and full-charge arrow hits. The tag is
            // removed on use, so ×3 applies once and stacks with the earlier multipliers: a ×2
            // crit plus a double hit gives ×12.
            if (player.getTags().contains("roguelite_voile_first_hit")) {
                event.setAmount(event.getAmount() * 3.0f);
                player.removeTag("roguelite_voile_first_hit");
                level.sendParticles(ModParticles.SHADOW_WISP.get(),
                        target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                        30, 0.3, 0.4, 0.3, 0.12);
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.SWEEP_ATTACK,
                        target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                        2, 0.2, 0.1, 0.2, 0.0);
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT,
                        target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                        15, 0.3, 0.4, 0.3, 0.3);
                level.playSound(null, target.blockPosition(),
                        net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_CRIT,
                        net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.7f);
                level.playSound(null, target.blockPosition(),
                        net.minecraft.sounds.SoundEvents.WITHER_SHOOT,
                        net.minecraft.sounds.SoundSource.PLAYERS, 0.4f, 1.6f);
            }

            // 5. Bonus de puissance tant que le buff War Cry est actif
            if (WarCryFx.isBuffed(player.getUUID())) {
                // The War Cry ×1.3 multiplies after the shadow veil, so it scales that ×3 too.
                event.setAmount(event.getAmount() * WarCryFx.DAMAGE_MULT);
            }

            // 6. Combo — +comboDamagePercent par frappe consécutive sur le MÊME mob
            if (stats.getComboDamagePercent() > 0) {
                // The first hit on a mob (count 1) gets no bonus. At 10% per hit, the 4th hit gets
                // ×1.3, and the ×3 cap is reached on the 21st.
                int comboCount = com.example.roguelite.combat.ComboTracker.hit(player.getUUID(), target.getUUID());
                if (comboCount > 1) {
                    double comboMultiplier = 1.0 + (comboCount - 1) * stats.getComboDamagePercent() / 100.0;
                    comboMultiplier = Math.min(comboMultiplier, 3.0); // cap ×3
                    event.setAmount((float) (event.getAmount() * comboMultiplier));
                }
            }
            // 6.5. FEU — 20% chance d'enflammer la cible (sword/bow)
            boolean hasFire = isSwordHit ? stats.hasFireSword() : stats.hasFireBow();
            if (hasFire && level.random.nextFloat() < 0.20f) {
                // 80 ticks is 4 seconds. Math.max keeps a longer burn that is already running.
                target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 80));
                com.example.roguelite.combat.FireSwordManager.markBurning(target.getUUID(), player.getUUID());
            }
            // 7. BLEED — 20% chance d'empiler 1 stack de Saignement (sword/bow)
            boolean hasBleed = isSwordHit ? stats.hasBleedSword() : stats.hasBleedBow();
            if (hasBleed && level.random.nextFloat() < 0.20f) {
                com.example.roguelite.combat.BleedManager.addStack(target, player.getUUID());
            }
            // 7.5. CRIT PROCS — bonus de proc déclenché UNIQUEMENT sur coup critique
            //      (50% chance). Capté via crit=true ci-dessus.
            if (crit && stats.hasFireCrit() && hasFire && level.random.nextFloat() < 0.50f) {
                target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 80));
                com.example.roguelite.combat.FireSwordManager.markBurning(target.getUUID(), player.getUUID());
            }
            if (crit && stats.hasBleedCrit() && hasBleed && level.random.nextFloat() < 0.50f) {
                com.example.roguelite.combat.BleedManager.addStack(target, player.getUUID());
            }
            // 8. POISON — applique le poison à la cible
            if (stats.getPoisonDps() > 0) {
                // Poison is applied on every direct hit, with no chance roll.
                com.example.roguelite.combat.PoisonManager.apply(target, player, stats.getPoisonDps());
            }
            // 9.6. MARQUE MORTELLE — compte les coups directs ; au 3e coup
            //      sur le même mob, lui applique deadly_marked tag (+% dégâts)
            if (stats.getDeadlyMarkBonus() > 0) {
                // The counter is per player and per target. Entries are removed only by
                // resetDeadlyMarks or clearAll.
                java.util.Map<UUID, Integer> playerHits = DEADLY_MARK_HITS
                        .computeIfAbsent(player.getUUID(), k -> new java.util.HashMap<>());
                int hits = playerHits.merge(target.getUUID(), 1, Integer::sum);
                // While the mob keeps the tag, the count rises again from 0 but triggers nothing.
                if (hits >= 3 && !target.getTags().contains("roguelite_deadly_marked")) {
                    target.addTag("roguelite_deadly_marked");
                    // Effet visuel marque — glowing 5s
                    target.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.GLOWING, 100, 0, false, false, false));
                    playerHits.put(target.getUUID(), 0); // reset count
                }
            }
            // 9.7. CHAÎNE INFERNALE — déclenchée sur coup direct si prête
            if (com.example.roguelite.artifact.ArtifactManager
                    .isChaineInfernaleReady(player.getUUID())) {
                // Direct hits trigger the chain for any class and any living target.
                InfernalChainFx.trigger(player, level, target);
            }

            // 9. MULTISHOT (Archer seulement) — chance de spawn une flèche bonus
            if (isArrowHit && stats.getMultishotChance() > 0) {
                if (level.random.nextDouble() < (stats.getMultishotChance() / 100.0)) {
                    spawnBonusArrow(player, target, level);
                }
            }
            // 9.5. ARROW BOUNCE — chance de spawn 1 flèche vers le mob de vague
            //      voisin le plus proche (range 8). Damage = dégâts du coup × 0.6.
            if (isArrowHit && stats.getArrowBouncePercent() > 0) {
                if (level.random.nextDouble() < (stats.getArrowBouncePercent() / 100.0)) {
                    // inflate(8) grows the box by 8 blocks on each side, so the range is a box
                    // rather than a sphere. The nearest mob is chosen by squared distance to the
                    // struck target.
                    net.minecraft.world.phys.AABB bounceBox = target.getBoundingBox().inflate(8.0);
                    java.util.List<net.minecraft.world.entity.Mob> bounceCandidates =
                            level.getEntitiesOfClass(net.minecraft.world.entity.Mob.class, bounceBox,
                                    m -> m.isAlive() && mgr.isWaveMob(m) && m != target);
                    if (!bounceCandidates.isEmpty()) {
                        net.minecraft.world.entity.Mob nearest = bounceCandidates.stream()
                                .min(java.util.Comparator.comparingDouble(m -> m.distanceToSqr(target)))
                                .orElse(null);
                        if (nearest != null) {
                            // 60% of the amount after all the multipliers above, passed to the
                            // arrow as base damage. The arrow flies from the player, not from the
                            // first target.
                            spawnBounceArrow(player, nearest, level, event.getAmount() * 0.6f);
                        }
                    }
                }
            }

            // 10. CLEAVE — % des dégâts principaux infligés aux mobs de vague voisins (range 2 blocs)
            if (isSwordHit && stats.getCleavePercent() > 0) {
                // Uses the amount after all the multipliers. For example, 25% of 20 deals 5 to
                // each other wave mob within 2 blocks of the target's box. Those hits re-enter
                // this handler and are dropped by the guard.
                float cleaveDamage = (float) (stats.getCleavePercent() / 100.0 * event.getAmount());
                if (cleaveDamage > 0) {
                    net.minecraft.world.phys.AABB cleaveBox = target.getBoundingBox().inflate(2.0);
                    java.util.List<Mob> cleaveMobs = level.getEntitiesOfClass(Mob.class, cleaveBox,
                            m -> m.isAlive() && mgr.isWaveMob(m) && m != target);
                    for (Mob m : cleaveMobs) {
                        com.example.roguelite.combat.PlayerDamage.hit(level, player, m, cleaveDamage,
                                com.example.roguelite.combat.PlayerDamage.Kind.PHYSICAL);
                    }
                }
            }
        } finally {
            PROCESSING.remove(player.getUUID());
        }
    }

    /**
     * Any kill by a player while the run is active counts, including entities that are not wave
     * mobs.
     */
    @SubscribeEvent
    public void onMobKill(LivingDeathEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getEntity() instanceof LivingEntity)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        WaveManager mgr = WaveManager.get(level);
        if (!mgr.isActive()) return;

        RunPlayerStats stats = RunPlayerStatsManager.get(player);
        // MOMENTUM — kill active le bonus de dégâts.
        if (stats.getMomentumBonus() > 0) {
            stats.activateMomentum();
        }
    }

    /** Tire 1 flèche bonus vers la même cible (Multishot d'Archer). */
    private void spawnBonusArrow(ServerPlayer player, LivingEntity target, ServerLevel level) {
        Arrow bonusArrow = new Arrow(level, player,
                new ItemStack(Items.ARROW), null);
        // Direction vers la cible avec légère déviation
        double dx = target.getX() - player.getX();
        double dy = target.getEyeY() - player.getEyeY();
        double dz = target.getZ() - player.getZ();
        bonusArrow.shoot(dx, dy, dz, 2.5f, 3.0f);
        bonusArrow.setCritArrow(true);
        bonusArrow.addTag("roguelite_spawned_arrow");
        bonusArrow.pickup = AbstractArrow.Pickup.DISALLOWED;
        level.addFreshEntity(bonusArrow);
    }

    /** Spawn une flèche mini-bounce depuis le joueur vers le mob le plus proche. */
    private void spawnBounceArrow(ServerPlayer player, LivingEntity target, ServerLevel level, float damage) {
        Arrow bonusArrow = new Arrow(level, player,
                new ItemStack(Items.ARROW), null);
        double dx = target.getX() - player.getX();
        double dy = target.getEyeY() - player.getEyeY();
        double dz = target.getZ() - player.getZ();
        bonusArrow.shoot(dx, dy, dz, 2.5f, 1.0f);
        bonusArrow.setCritArrow(true);
        bonusArrow.addTag("roguelite_spawned_arrow");
        // Dégâts de la flèche fixés via setBaseDamage, divisés par la vitesse de tir.
        bonusArrow.setBaseDamage(damage / 2.5f);
        bonusArrow.pickup = AbstractArrow.Pickup.DISALLOWED;
        level.addFreshEntity(bonusArrow);
    }
}
