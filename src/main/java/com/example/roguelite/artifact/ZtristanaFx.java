package com.example.roguelite.artifact;

import com.example.roguelite.combat.PlayerDamage;
import com.example.roguelite.combat.RunPlayerStatsManager;
import com.example.roguelite.init.ModParticles;
import com.example.roguelite.network.S2CShockwavePayload;
import com.example.roguelite.wave.WaveManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Effet de Ztristana : un bond dans la direction du regard. À l'atterrissage
 * (ou après {@link #MAX_TICKS} ticks), un piétinement frappe les mobs de vague
 * dans le rayon et les repousse, accompagné d'une onde de choc.
 *
 * <p>Pendant tout le bond, une trainée de feu d'artifice et de particules
 * constelle le sillage.
 */
public final class ZtristanaFx {

    /** Dégâts du piétinement infligés à chaque mob touché à l'impact. */
    public static final float DAMAGE = 5.0f;

    /** Rayon de base de l'onde (×{@code aoeMultiplier} du joueur). */
    public static final double BASE_RADIUS = 3.5;

    /** Vitesse horizontale du bond (blocs/tick, ~27 blocs/s). */
    private static final double SPEED_H = 1.37;
    /** Vitesse verticale initiale du bond (blocs/tick). */
    private static final double SPEED_Y = 0.45;

    /** Facteur de frottement au sol, compensé quand le bond part du sol. */
    private static final double GROUND_FRICTION = 0.546;

    /** Durée max du bond (ticks) avant l'impact forcé, quoi qu'il arrive. */
    private static final int MAX_TICKS = 60;

    /** En vol : joueur → {tick écoulé, drapeau décollage}. */
    private static final Map<UUID, int[]> LEAPING = new HashMap<>();

    /**
     * True from leap() until the landing tick, or until the player is found offline or dead.
     */
    public static boolean isLeaping(UUID player) {
        return LEAPING.containsKey(player);
    }

    /** Lance le bond. L'impact se déclenche au retour au sol. */
    public static void leap(ServerPlayer player, ServerLevel level) {
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // Looking straight up or down leaves almost no horizontal component, so use the yaw
        // direction instead; normalizing a near-zero vector would give no usable direction.
        if (flat.lengthSqr() < 1e-4) flat = Vec3.directionFromRotation(0, player.getYRot());
        flat = flat.normalize();
        // Au sol, la vitesse horizontale est divisée par le frottement pour
        // garder la même portée qu'un bond lancé en l'air.
        double h = player.onGround() ? SPEED_H / GROUND_FRICTION : SPEED_H;
        player.setDeltaMovement(flat.x * h, SPEED_Y, flat.z * h);
        // Without this flag the new velocity is not sent to the client, and the player would not
        // move.
        player.hurtMarked = true;
        // Fall distance is also reset every tick and on landing, so the leap never causes fall
        // damage.
        player.fallDistance = 0f;
        // Slow falling would cap the descent and stretch out the arc.
        player.removeEffect(MobEffects.SLOW_FALLING);
        // A second leap replaces the entry, which restarts the tick count and the takeoff flag.
        LEAPING.put(player.getUUID(), new int[] {0, 0});

        double x = player.getX(), y = player.getY(), z = player.getZ();
        // Décollage : géyser de feu sous les pieds + salve d'artifice.
        S2CShockwavePayload.broadcast(level, x, y + 0.1, z, 1.8f, 0xFFC860, false);
        level.sendParticles(ParticleTypes.EXPLOSION, x, y + 0.2, z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y + 0.1, z, 14, 0.4, 0.05, 0.4, 0.05);
        level.sendParticles(ModParticles.GOLD_SPARK.get(), x, y + 0.2, z, 20, 0.3, 0.1, 0.3, 0.3);
        level.sendParticles(ParticleTypes.FLAME, x, y + 0.1, z, 12, 0.3, 0.05, 0.3, 0.06);
        level.playSound(null, x, y, z, SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.PLAYERS, 1.5f, 0.8f);
        level.playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.4f, 1.8f);

        player.sendSystemMessage(Component.translatable("msg.roguelite.artifact.ztristana")
                .withStyle(ChatFormatting.GREEN));
    }

    /** Suit le bond : trainée, impact, ou annulation si le joueur part. */
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (LEAPING.isEmpty()) return;
        // An explicit iterator lets finished or orphaned leaps be removed during the loop.
        Iterator<Map.Entry<UUID, int[]>> it = LEAPING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, int[]> e = it.next();
            ServerPlayer p = event.getServer().getPlayerList().getPlayer(e.getKey());
            // A disconnected or dead player is dropped without an impact.
            if (p == null || !p.isAlive()) {
                it.remove();
                continue;
            }
            int[] st = e.getValue();
            // Counts from 1 on the first tick after leap().
            int t = ++st[0];
            p.fallDistance = 0f;
            ServerLevel level = p.serverLevel();
            // Impact UNIQUEMENT au RETOUR au sol (collision), après le
            // décollage — jamais avant.
            if (!p.onGround()) st[1] = 1;
            // MAX_TICKS is 60 ticks, about 3 s at 20 ticks per second. It forces the impact even
            // if the player never leaves the ground, for example when blocked by a ceiling.
            if ((st[1] == 1 && (p.onGround() || p.isInWater())) || t >= MAX_TICKS) {
                it.remove();
                land(p, level);
                continue;
            }
            // Trainée de météore : brasier + gerbe dorée + fumée, et une
            // fusée d'artifice qui crépite de temps à autre.
            Vec3 v = p.getDeltaMovement();
            // The trail sits 0.6 of this tick's motion behind the player. At v.x = 2.5 that is 1.5
            // blocks back, and 0.4 above the feet.
            double bx = p.getX() - v.x * 0.6, by = p.getY() + 0.4 - v.y * 0.6, bz = p.getZ() - v.z * 0.6;
            level.sendParticles(ParticleTypes.FLAME, bx, by, bz, 2, 0.08, 0.08, 0.08, 0.01);
            level.sendParticles(ModParticles.GOLD_SPARK.get(), bx, by, bz, 2, 0.1, 0.1, 0.1, 0.05);
            level.sendParticles(ParticleTypes.SMOKE, bx, by, bz, 2, 0.1, 0.1, 0.1, 0.01);
            if (t % 3 == 0) {
                level.sendParticles(ParticleTypes.FIREWORK, bx, by, bz, 1, 0.05, 0.05, 0.05, 0.02);
            }
        }
    }

    /** Impact : piétinement, recul radial des mobs, onde et particules. */
    private static void land(ServerPlayer player, ServerLevel level) {
        player.fallDistance = 0f;
        // For example, an aoeMultiplier of 1.2 gives a radius of 4.2 blocks.
        double radius = BASE_RADIUS * RunPlayerStatsManager.get(player).getAoeMultiplier();
        WaveManager manager = WaveManager.get(level);
        boolean tempete = ArtifactManager.hasArtifact(player, ArtifactType.OEIL_TEMPETE);
        // Mobs de vague vivants dans le rayon d'impact.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(radius),
                m -> m.isAlive() && manager.isWaveMob(m)
                        && m.distanceToSqr(player) <= radius * radius)) {
            // Dégâts fixes, puis recul horizontal à l'opposé du joueur.
            PlayerDamage.deal(level, player, mob, DAMAGE);
            Vec3 kb = mob.position().subtract(player.position()).multiply(1, 0, 1);
            // A mob at the player's exact x/z gets pushed along +x instead of normalizing a zero
            // vector.
            if (kb.lengthSqr() < 1e-4) kb = new Vec3(1, 0, 0);
            // Choc plus fort au centre + léger appui vertical.
            double strength = 1.1 * (1.0 - 0.5 * Math.sqrt(mob.distanceToSqr(player)) / radius);
            kb = kb.normalize().scale(strength);
            // push() adds to the mob's current velocity and does not replace it.
            mob.push(kb.x, 0.45, kb.z);
            mob.hurtMarked = true;
            // Avec l'Œil de tempête : marqué d'un tag et rendu lumineux.
            if (tempete) {
                mob.addTag("roguelite_tempete");
                // 100 ticks is 5 s of glowing, with no particles and no icon.
                mob.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100, 0, false, false, false));
            }
        }

        double x = player.getX(), y = player.getY(), z = player.getZ();
        // Impact : onde, explosion, flammes et braises en couronne.
        S2CShockwavePayload.broadcast(level, x, y + 0.1, z, (float) radius, 0xFFA030, true);
        level.sendParticles(ParticleTypes.EXPLOSION, x, y + 0.4, z, 3, 0.6, 0.2, 0.6, 0.0);
        level.sendParticles(ParticleTypes.FLAME, x, y + 0.2, z, 30, 0.3, 0.1, 0.3, 0.15);
        level.sendParticles(ModParticles.GOLD_SPARK.get(), x, y + 0.3, z, 30, 0.4, 0.2, 0.4, 0.45);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y + 0.2, z, 16, radius * 0.25, 0.1, radius * 0.25, 0.03);
        for (int k = 0; k < 24; k++) {
            // 24 embers spaced 15° apart. With a count of 0, the offset is used as the direction
            // of motion, scaled by 0.35.
            double a = k * 6.2831855f / 24f;
            level.sendParticles(ModParticles.PHOENIX_EMBER.get(),
                    x + Math.cos(a) * 0.5, y + 0.2, z + Math.sin(a) * 0.5, 0,
                    Math.cos(a), 0.1, Math.sin(a), 0.35);
        }
        level.playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.9f, 1.1f);
        level.playSound(null, x, y, z, SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, SoundSource.PLAYERS, 1.2f, 0.8f);
    }
}
