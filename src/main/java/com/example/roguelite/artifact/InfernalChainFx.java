/*
 * Resolves a Chaine Infernale hit. trigger consumes the player's ready charge and gathers live
 * wave mobs within a radius of the struck entity, scaled by the player's AOE multiplier. It links
 * up to eight of the nearest neighbours with chain entities, then burns and damages every gathered
 * mob. When the player also holds Oeil de la Tempete, the same mobs are tagged and made to glow,
 * and shockwave, particle and sound effects follow. A separate tick handler draws an ember spiral
 * around every living player whose charge is ready; it is an instance method, so it only runs for
 * a registered instance.
 */
package com.example.roguelite.artifact;

import com.example.roguelite.combat.FireSwordManager;
import com.example.roguelite.combat.PlayerDamage;
import com.example.roguelite.combat.RunPlayerStats;
import com.example.roguelite.combat.RunPlayerStatsManager;
import com.example.roguelite.entity.projectile.InfernalChainEntity;
import com.example.roguelite.init.ModParticles;
import com.example.roguelite.network.S2CShockwavePayload;
import com.example.roguelite.wave.WaveManager;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Effet complet de la Chaîne Infernale :
 * feu AOE appliqué à l'impact + chaînes de flammes visuelles reliant le mob frappé
 * à ses voisins.
 */
public final class InfernalChainFx {

    /**
     * Radius in blocks before the AOE multiplier is applied.
     */
    private static final double BASE_RADIUS = 5.0;
    /**
     * Caps the chain entities spawned; mobs beyond this count are still burned and damaged.
     */
    private static final int MAX_CHAINS = 8;

    public static void trigger(ServerPlayer player, ServerLevel level, LivingEntity target) {
        // The charge is spent before any mob lookup, so it is used up even when no mob is in
        // range.
        ArtifactManager.consumeChaineInfernale(player.getUUID());

        WaveManager manager = WaveManager.get(level);
        RunPlayerStats stats = RunPlayerStatsManager.get(player);
        // Example: with an AOE multiplier of 1.4 the radius is 5.0 × 1.4 = 7.0 blocks.
        double radius = BASE_RADIUS * stats.getAoeMultiplier();

        // The inflated box is only a coarse search area; the predicate below trims it to a sphere
        // around the target's position, compared with squared distances so no square root is
        // taken.
        AABB box = target.getBoundingBox().inflate(radius);
        // The target itself passes the filter at distance 0 when it is a live wave Mob, so it is
        // burned and damaged together with its neighbours.
        List<Mob> mobs = level.getEntitiesOfClass(Mob.class, box, candidate ->
                candidate.isAlive()
                        && manager.isWaveMob(candidate)
                        && candidate.distanceToSqr(target) <= radius * radius);

        // Nearest first, target excluded, at most eight; for example, with eleven neighbours only
        // the eight closest get a chain, while all twelve mobs take the fire damage.
        List<Mob> others = mobs.stream()
                .filter(m -> m != target)
                .sorted(Comparator.comparingDouble(m -> m.distanceToSqr(target)))
                .limit(MAX_CHAINS)
                .toList();

        // Chaînes de flammes vers chaque voisin
        for (Mob mob : others) {
            InfernalChainEntity.spawn(level, target, mob);
        }

        // Feu AOE +4 magie sur le mob cible et ses voisins
        for (Mob mob : mobs) {
            // Math.max keeps a longer burn already in place; 160 ticks is 8 seconds.
            mob.setRemainingFireTicks(Math.max(mob.getRemainingFireTicks(), 160));
            // Flat 4 magic damage, not scaled by the player's stats or the AOE multiplier.
            PlayerDamage.deal(level, player, mob, 4.0F, PlayerDamage.Kind.MAGIC);
            // Passes the mob's and the player's UUIDs to FireSwordManager for the burn.
            FireSwordManager.markBurning(mob.getUUID(), player.getUUID());
            double y = mob.getY() + mob.getBbHeight() * 0.5;
            level.sendParticles(ParticleTypes.FLAME, mob.getX(), y, mob.getZ(), 12, 0.25, 0.4, 0.25, 0.04);
            level.sendParticles(ModParticles.PHOENIX_EMBER.get(), mob.getX(), y, mob.getZ(), 8, 0.3, 0.4, 0.3, 0.05);
        }

        // Oeil de la Tempête — les mobs atteints sont marqués
        if (ArtifactManager.hasArtifact(player, ArtifactType.OEIL_TEMPETE)) {
            for (Mob mob : mobs) {
                // Adds a persistent entity tag; nothing in this class removes it.
                mob.addTag("roguelite_tempete");
                // Glowing for 100 ticks, 5 seconds, with particles and icon hidden.
                mob.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100, 0, false, false, false));
            }
        }

        // Visuels
        S2CShockwavePayload.broadcast(level, target.getX(), target.getY() + 0.1, target.getZ(),
                (float) radius, 0xFF5A10, false);

        double ty = target.getY() + target.getBbHeight() * 0.5;
        level.sendParticles(ParticleTypes.FLAME, target.getX(), ty, target.getZ(), 30, 0.3, 0.5, 0.3, 0.12);
        level.sendParticles(ParticleTypes.LAVA, target.getX(), ty, target.getZ(), 8, 0.3, 0.3, 0.3, 0.0);
        level.sendParticles(ModParticles.PHOENIX_EMBER.get(), target.getX(), ty, target.getZ(), 20, 0.4, 0.5, 0.4, 0.12);

        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.0F, 0.7F);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0F, 0.8F);
        // Chain sounds play only when at least one chain entity was spawned.
        if (!others.isEmpty()) {
            // Crépitement de chaîne à l'impact
            level.playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 1.5F, 0.6F);
            level.playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.CHAIN_HIT, SoundSource.PLAYERS, 1.2F, 0.8F);
        }
    }

    /** Spirale de braises autour du joueur tant que le buff est prêt. */
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // Overworld game time drives every player's animation, whatever dimension they are in.
        long time = event.getServer().overworld().getGameTime();
        // Runs on even ticks only, halving the particle traffic.
        if (time % 2L != 0L) return;
        for (ServerPlayer p : event.getServer().getPlayerList().getPlayers()) {
            if (!p.isAlive() || !ArtifactManager.isChaineInfernaleReady(p.getUUID())) continue;
            ServerLevel level = p.serverLevel();
            for (int k = 0; k < 2; k++) {
                // The two strands sit π apart, on opposite sides of the player, and turn 0.7
                // radians between runs.
                double a = time * 0.35 + k * Math.PI;
                // time / 2 counts runs; for example, at time 40 strand 0 gets h = 0 and strand 1
                // gets (20 + 10) % 20 = 10, giving 10 / 20 × 1.8 = 0.9 blocks, so the strands
                // climb half a cycle apart up to 1.71 blocks.
                double h = ((time / 2L + k * 10) % 20) / 20.0 * 1.8;
                level.sendParticles(ModParticles.PHOENIX_EMBER.get(),
                        p.getX() + Math.cos(a) * 0.65, p.getY() + 0.1 + h,
                        p.getZ() + Math.sin(a) * 0.65, 1, 0.0, 0.0, 0.0, 0.0);
            }
            // An extra small flame every eighth tick.
            if (time % 8L == 0L) {
                level.sendParticles(ParticleTypes.SMALL_FLAME, p.getX(), p.getY() + 0.9,
                        p.getZ(), 1, 0.3, 0.3, 0.3, 0.01);
            }
        }
    }
}
