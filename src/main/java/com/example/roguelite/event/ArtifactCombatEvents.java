/*
 * Reacts to wave mobs being hit or killed by a server player during an active wave, and skips any
 * other target, attacker or wave state. The pre-damage handler can scale the hit, the post-damage
 * handler applies marks and on-hit triggers, and the death handler counts kills. Hit and kill
 * counters, cooldown readiness and ownership live in ArtifactManager per player, so the handlers
 * share state only through it. Because the mark is read before damage and applied after it, the
 * first hit on an unmarked mob is never boosted and later hits are.
 */
package com.example.roguelite.event;

import com.example.roguelite.artifact.ArtifactEffects;
import com.example.roguelite.artifact.ArtifactManager;
import com.example.roguelite.artifact.ArtifactType;
import com.example.roguelite.combat.PlayerDamage;
import com.example.roguelite.combat.RunPlayerStatsManager;
import com.example.roguelite.coop.CoopManager;
import com.example.roguelite.wave.WaveManager;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Handles artifact combat effects: Marque du Chasseur, Chaine d'Eclairs, Resonance Arcanique,
 * Execution, Lien Symbiotique, Siphon d'Ames.
 */
public class ArtifactCombatEvents {

    // === Pre-damage: apply bonus damage vs marked ===
    @SubscribeEvent
    public void onPlayerAttack(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof Mob target)) return;
        DamageSource source = event.getSource();
        if (!(source.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.serverLevel();

        WaveManager wm = WaveManager.get(level);
        if (!wm.isActive() || !wm.isWaveMob(target)) return;

        // Marque du Chasseur: +25% damage on marked targets
        if (ArtifactEffects.isMarked(target)) {
            // Scales the already-modified damage rather than the raw amount, so earlier changes
            // compound: 8 becomes 10.
            event.setNewDamage(event.getNewDamage() * 1.25f);
        }
    }

    // === Post-damage hit: all on-hit effects ===
    @SubscribeEvent
    public void onPlayerAttackPost(LivingDamageEvent.Post event) {
        if (!(event.getEntity() instanceof Mob target)) return;
        DamageSource source = event.getSource();
        if (!(source.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.serverLevel();

        WaveManager wm = WaveManager.get(level);
        if (!wm.isActive() || !wm.isWaveMob(target)) return;
        // A hit that killed the mob skips every on-hit effect; kill effects go through onMobKill
        // instead.
        if (!target.isAlive()) return;

        // Marque du Chasseur
        if (ArtifactManager.hasArtifact(player, ArtifactType.MARQUE_CHASSEUR)) {
            ArtifactEffects.applyMarque(level, target);
        }

        // Read once for this hit. It gates chain lightning, resonance and symbiotic stacks, while
        // marks and execution apply either way.
        boolean isSecondary = PlayerDamage.isSecondary();

        // Chaine d'Eclairs: 30% chance on hit when ready (only on primary)
        if (!isSecondary) {
            if (ArtifactManager.hasArtifact(player, ArtifactType.CHAINE_ECLAIRS)
                    && ArtifactManager.isChainLightningReady(player)) {
                // The 30% roll is made only when the artifact is owned and ready, so a failed roll
                // on a ready chain does not touch its readiness.
                if (level.random.nextFloat() < 0.30f) {
                    ArtifactEffects.applyChaineLightning(player, level, target);
                }
            }
        }

        // Resonance Arcanique (only on primary hit)
        if (!isSecondary && ArtifactManager.hasArtifact(player, ArtifactType.RESONANCE_ARCANE)) {
            ArtifactManager.addResonanceHit(player);
            // Hits one to four only count; the fifth primary hit resets the counter to zero and
            // then fires the nova.
            if (ArtifactManager.getResonanceHits(player) >= 5) {
                ArtifactManager.resetResonanceHits(player);
                ArtifactEffects.applyResonanceNova(player, level);
            }
        }

        // Execution
        if (ArtifactManager.hasArtifact(player, ArtifactType.EXECUTION)) {
            // The threshold is read from the run stats on every hit, so stat changes take effect
            // at once.
            double threshold = RunPlayerStatsManager.get(player).getTotalExecuteThreshold();
            ArtifactEffects.tryExecution(level, player, target, threshold);
        }

        // Lien Symbiotique: stack on hit in coop, heal team allies every 10
        if (!isSecondary && ArtifactManager.hasArtifact(player, ArtifactType.LIEN_SYMBIOTIQUE)
                && CoopManager.isInCoop(player)) {
            ArtifactManager.addSymbioticStack(player.getUUID());
            // Every tenth qualifying hit heals each living team player by 4 health and resets the
            // count. This counter is keyed by UUID, unlike the resonance counter, which is keyed
            // by player.
            if (ArtifactManager.getSymbioticStacks(player.getUUID()) >= 10) {
                ArtifactManager.resetSymbioticStacks(player.getUUID());
                for (ServerPlayer ally : CoopManager.getTeamPlayers(player)) {
                    if (ally.isAlive()) {
                        ally.heal(4.0f);
                        level.sendParticles(ParticleTypes.HEART,
                                ally.getX(), ally.getY() + 2.0, ally.getZ(),
                                5, 0.3, 0.3, 0.3, 0.05);
                    }
                }
            }
        }
    }

    // === On kill: Siphon d'Ames ===
    @SubscribeEvent
    public void onMobKill(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Mob target)) return;
        DamageSource source = event.getSource();
        if (!(source.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.serverLevel();

        WaveManager wm = WaveManager.get(level);
        if (!wm.isActive() || !wm.isWaveMob(target)) return;

        // Siphon d'Ames: track kills, explosion every 10
        if (ArtifactManager.hasArtifact(player, ArtifactType.SIPHON_AMES)) {
            ArtifactManager.addSiphonStack(player);
            // A stack is added on every kill, but the explosion fires only on a non-secondary
            // kill. If the tenth kill is secondary, the count stays at ten or more, and the next
            // primary kill fires and resets it.
            if (ArtifactManager.getSiphonStacks(player) >= 10 && !PlayerDamage.isSecondary()) {
                ArtifactManager.resetSiphonStacks(player);
                ArtifactEffects.applySiphonExplosion(player, level);
            }
        }
    }
}
