package com.example.roguelite.event;

import com.example.roguelite.artifact.ArtifactEffects;
import com.example.roguelite.artifact.ArtifactManager;
import com.example.roguelite.artifact.ArtifactType;
import com.example.roguelite.combat.RunPlayerStats;
import com.example.roguelite.combat.RunPlayerStatsManager;
import com.example.roguelite.coop.CoopManager;
import com.example.roguelite.init.ModParticles;
import com.example.roguelite.network.ModNetwork;
import com.example.roguelite.network.S2CSyncArtifactPayload;
import com.example.roguelite.wave.WaveManager;

import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Handles per-tick artifact effects: Aura Feu, Gelure, Bouclier Magnetique, Aura Givre, Instinct Chasseur.
 */
public class ArtifactTickEvents {

    @SubscribeEvent
    public void onLevelTick(LevelTickEvent.Post event) {
        // Runs once per server level each tick; client levels are skipped.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        WaveManager wm = WaveManager.get(level);
        // Nothing below runs outside an active wave, so artifact cooldowns and active timers stop
        // counting between waves.
        if (!wm.isActive()) return;

        long gameTime = level.getGameTime();

        // Tick artifact cooldowns for all run players
        for (ServerPlayer player : wm.getRunPlayersPublic(level)) {
            // Cooldowns count down before the checks below, so an effect whose cooldown ends this
            // tick can fire in the same tick.
            ArtifactManager.tickCooldowns(player);
            java.util.UUID pid = player.getUUID();

            // Gelure (cooldown only set when it triggered)
            if (ArtifactManager.hasArtifact(player, ArtifactType.GELURE)) {
                if (!ArtifactManager.isOnCooldown(player, ArtifactType.GELURE)) {
                    // Gelure starts its cooldown only when applyGelure returns true, so it is
                    // retried every tick until it returns true.
                    if (ArtifactEffects.applyGelure(player, level)) {
                        ArtifactManager.setCooldown(player, ArtifactType.GELURE);
                    }
                }
            }

            // Aura Feu
            if (ArtifactManager.hasArtifact(player, ArtifactType.AURA_FEU)) {
                if (!ArtifactManager.isOnCooldown(player, ArtifactType.AURA_FEU)) {
                    // Aura Feu starts its cooldown every time it runs, whatever applyAuraFeu does.
                    ArtifactEffects.applyAuraFeu(player, level);
                    ArtifactManager.setCooldown(player, ArtifactType.AURA_FEU);
                }
            }

            // Bouclier Magnetique (every 1s)
            if (ArtifactManager.hasArtifact(player, ArtifactType.BOUCLIER_MAGNETIQUE)) {
                // Level game time is shared, so every player's once-a-second pulse lands on the
                // same tick.
                if (gameTime % 20 == 0) {
                    ArtifactEffects.tickBouclierMagnetique(player, level);
                }
            }

            // Aura Givre (every 1s)
            if (ArtifactManager.hasArtifact(player, ArtifactType.AURA_GIVRE)) {
                if (gameTime % 20 == 0) {
                    ArtifactEffects.tickAuraGivre(player, level);
                }
            }

            // Tick Lame Spectrale timer
            if (ArtifactManager.isLameSpectraleActive(pid)) {
                ArtifactManager.tickLameSpectrale(pid);
            }
            // Tick Bouclier Miroir timer
            if (ArtifactManager.isBouclierMiroirActive(pid)) {
                ArtifactManager.tickBouclierMiroir(pid);
            }
            // Tick Cri de Guerre timer
            if (ArtifactManager.isCriGuerreActive(pid)) {
                ArtifactManager.tickCriGuerre(pid);
            }
            // Tick Voile d'Ombre timer + invisibility + trail particles
            if (ArtifactManager.isVoileOmbreActive(pid)) {
                ArtifactManager.tickVoileOmbre(pid);
                // One wisp at the feet every third tick while the veil lasts.
                if (gameTime % 3 == 0) {
                    level.sendParticles(ModParticles.SHADOW_WISP.get(),
                            player.getX(), player.getY() + 0.15, player.getZ(),
                            1, 0.2, 0.05, 0.2, 0.0);
                }
                // Checked again after the tick, so this is true only on the tick the timer runs
                // out, and the exit burst and sound play once.
                if (!ArtifactManager.isVoileOmbreActive(pid)) {
                    // Clears the per-activation tag so the next Voile d'Ombre starts without it.
                    player.removeTag("roguelite_voile_first_hit");
                    // Remove invisibility when Voile d'Ombre ends
                    player.removeEffect(net.minecraft.world.effect.MobEffects.INVISIBILITY);
                    level.sendParticles(ParticleTypes.LARGE_SMOKE,
                            player.getX(), player.getY() + 1.0, player.getZ(),
                            15, 0.3, 0.6, 0.3, 0.03);
                    level.sendParticles(ModParticles.SHADOW_WISP.get(),
                            player.getX(), player.getY() + 1.0, player.getZ(),
                            16, 0.4, 0.7, 0.4, 0.06);
                    level.playSound(null, player.blockPosition(),
                            net.minecraft.sounds.SoundEvents.ILLUSIONER_MIRROR_MOVE,
                            net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.2f);
                }
            }

            // Instinct du Chasseur: glow low HP mobs every 1s
            if (ArtifactManager.hasArtifact(player, ArtifactType.INSTINCT_CHASSEUR)) {
                if (gameTime % 20 == 0) {
                    tickInstinctChasseur(player, level, wm);
                }
            }

            // Aura Vampirique: small heart particles every 2s if lifesteal > 0
            if (ArtifactManager.hasArtifact(player, ArtifactType.AURA_VAMPIRIQUE)) {
                if (gameTime % 40 == 0) {
                    tickAuraVampirique(player, level);
                }
            }

            // Sync artifact data to client every 10 ticks
            if (gameTime % 10 == 0) {
                // Every 10 ticks, or twice a second, each owned artifact is sent with its
                // remaining cooldown.
                List<ArtifactType> owned = ArtifactManager.getOwned(player);
                Map<ArtifactType, Integer> remaining = new java.util.HashMap<>();
                for (ArtifactType t : owned) {
                    remaining.put(t, ArtifactManager.getCooldownRemaining(player, t));
                }
                ModNetwork.send(player, new S2CSyncArtifactPayload(owned, remaining));
            }
        }

        // Marque du Chasseur: cleanup stale marks
        if (gameTime % 20 == 0) {
            // Runs once per level each second, outside the player loop, so the tracked mobs are
            // checked only once.
            cleanupMarks(level, wm);
        }
    }

    private void tickInstinctChasseur(ServerPlayer player, ServerLevel level, WaveManager wm) {
        // Looks 32 blocks out from every side of the player's bounding box.
        net.minecraft.world.phys.AABB box = player.getBoundingBox().inflate(32.0);
        List<Mob> mobs = level.getEntitiesOfClass(Mob.class, box,
                m -> m.isAlive() && wm.isWaveMob(m));
        for (Mob mob : mobs) {
            // Below a quarter of max health, so a mob with 40 max health glows under 10.
            if (mob.getHealth() < mob.getMaxHealth() * 0.25f) {
                // Lasts 30 ticks, longer than the 20-tick check, and is renewed at every check, so a
                // mob that stays low keeps glowing without gaps; a longer glow already on it is kept.
                // The effect is non-ambient with no particles or icon.
                mob.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.GLOWING, 30, 0, false, false, false));
            }
        }
    }

    private void tickAuraVampirique(ServerPlayer player, ServerLevel level) {
        // Hearts appear only in coop and only with a positive lifesteal percent.
        if (!CoopManager.isInCoop(player)) return;
        RunPlayerStats stats = RunPlayerStatsManager.get(player);
        if (stats.getLifestealPercent() <= 0) return;

        level.sendParticles(ParticleTypes.HEART,
                player.getX(), player.getY() + 2.0, player.getZ(),
                1, 0.3, 0.2, 0.3, 0.01);
    }

    private void cleanupMarks(ServerLevel level, WaveManager wm) {
        // Check all tracked mobs - if they no longer have the glow effect, remove mark tags
        for (Mob mob : wm.getTrackedMobs()) {
            // Mark tags are dropped once a mob stops glowing; any glow, including the one from
            // Instinct du Chasseur, keeps them. Mobs with no tags are skipped.
            if (!mob.hasEffect(net.minecraft.world.effect.MobEffects.GLOWING)
                    && !mob.getTags().isEmpty()) {
                mob.removeTag("roguelite_marked");
                mob.removeTag("roguelite_deadly_marked");
                mob.removeTag("roguelite_tempete");
            }
        }
    }
}
