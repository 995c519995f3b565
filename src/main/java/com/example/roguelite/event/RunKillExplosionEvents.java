/*
 * Sets off a small explosion when a kill is credited to a player whose run stats have
 * explode-on-kill. Credit goes to a direct player killer, or else to the owner recorded by the
 * fire sword, bleed or poison managers, tried in that order. The blast damages nearby wave mobs
 * through PlayerDamage. A per-player guard stops kills made by the blast from setting off further
 * blasts.
 */
package com.example.roguelite.event;

import com.example.roguelite.combat.BleedManager;
import com.example.roguelite.combat.FireSwordManager;
import com.example.roguelite.combat.PlayerDamage;
import com.example.roguelite.combat.PoisonManager;
import com.example.roguelite.combat.RunPlayerStats;
import com.example.roguelite.combat.RunPlayerStatsManager;
import com.example.roguelite.wave.WaveManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class RunKillExplosionEvents {

    private static final Set<UUID> EXPLODING = new HashSet<>();

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof LivingEntity dead)) {
            return;
        }
        if (!(dead.level() instanceof ServerLevel level)) {
            return;
        }

        ServerPlayer player = null;
        if (event.getSource().getEntity() instanceof ServerPlayer sp) {
            player = sp;
        }
        if (player == null) {
            UUID ownerUuid = FireSwordManager.getOwner(dead.getUUID());
            if (ownerUuid != null) {
                // getPlayer yields null when the owner is offline, and then the next source is
                // tried.
                player = level.getServer().getPlayerList().getPlayer(ownerUuid);
            }
        }
        if (player == null) {
            BleedManager.BleedState state = BleedManager.get(dead);
            if (state != null) {
                player = level.getServer().getPlayerList().getPlayer(state.ownerUuid);
            }
        }
        if (player == null) {
            UUID ownerUuid = PoisonManager.getOwner(dead.getUUID());
            if (ownerUuid != null) {
                player = level.getServer().getPlayerList().getPlayer(ownerUuid);
            }
        }
        if (player == null) {
            return;
        }

        RunPlayerStats stats = RunPlayerStatsManager.get(player);
        if (!stats.hasExplodeOnKill()) {
            return;
        }

        // PlayerDamage.hit can kill mobs and raise this event again inside the loop. add returns
        // false while this player's blast is running, so chained kills do not explode.
        if (!EXPLODING.add(player.getUUID())) {
            return;
        }

        try {
            // Example: an AOE multiplier of 1.5 inflates the box by 4.5 blocks on each side, which
            // makes a cube around the mob rather than a sphere.
            double aoeRadius = 3.0 * stats.getAoeMultiplier();
            WaveManager manager = WaveManager.get(level);
            for (Mob mob : level.getEntitiesOfClass(Mob.class,
                    dead.getBoundingBox().inflate(aoeRadius))) {
                if (mob == dead || !manager.isWaveMob(mob)) {
                    continue;
                }
                PlayerDamage.hit(level, player, mob, 4.0F, PlayerDamage.Kind.PHYSICAL);
            }
            // One particle per 3 blocks of radius, at least one: a radius of 4.5 gives 1 and a
            // radius of 6 gives 2.
            int particleCount = Math.max(1, (int) (aoeRadius / 3.0));
            level.sendParticles(ParticleTypes.EXPLOSION,
                    dead.getX(), dead.getY() + 0.5, dead.getZ(),
                    particleCount, aoeRadius * 0.3, 0.2, aoeRadius * 0.3, 0.0);
        } finally {
            // Removing the player in finally keeps them from being locked out of later blasts if a
            // hit throws.
            EXPLODING.remove(player.getUUID());
        }
    }
}
