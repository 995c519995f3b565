/*
 * Adjusts damage taken by a player while a wave is active. Before damage, the Lien Vital artifact
 * replaces any non-magic amount with the value ArtifactEffects returns. After damage, Armure
 * Epines reflects onto the attacker only when it is a tracked wave mob. reflectArmorThorns makes
 * the same reflection check for callers outside the event bus, but it does not test whether the
 * wave is active.
 */
package com.example.roguelite.event;

import com.example.roguelite.artifact.ArtifactEffects;
import com.example.roguelite.artifact.ArtifactManager;
import com.example.roguelite.artifact.ArtifactType;
import com.example.roguelite.wave.WaveManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Handles Lien Vital and Armure Epines.
 */
public class ArtifactThornsEvents {

    // === Lien Vital: reduce incoming non-magic damage (LivingDamageEvent.Pre) ===
    @SubscribeEvent
    public void onPlayerDamagedPre(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.serverLevel();
        WaveManager wm = WaveManager.get(level);
        if (!wm.isActive()) return;

        if (ArtifactManager.hasArtifact(player, ArtifactType.LIEN_VITAL)) {
            // Damage of the magic type passes through at its full amount.
            if (!event.getSource().is(DamageTypes.MAGIC)) {
                // The reduced value overwrites the current damage, so it builds on any change made
                // earlier in this event.
                float reduced = ArtifactEffects.applyLienVital(player, event.getNewDamage(), level);
                event.setNewDamage(reduced);
            }
        }
    }

    // === Armure Epines: reflect when hit ===
    public static void reflectArmorThorns(ServerPlayer player, ServerLevel level, DamageSource source) {
        WaveManager wm = WaveManager.get(level);
        if (ArtifactManager.hasArtifact(player, ArtifactType.ARMURE_EPINES)) {
            // This check needs the causing entity, not the direct one, to be a wave mob, so a
            // projectile fired by a wave mob counts.
            if (source.getEntity() instanceof Mob attacker && wm.isWaveMob(attacker)) {
                ArtifactEffects.applyThorns(player, level, attacker);
            }
        }
    }

    // === Armure Epines: reflect on damage taken from a wave mob ===
    @SubscribeEvent
    public void onPlayerDamagedPost(LivingDamageEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.serverLevel();
        WaveManager wm = WaveManager.get(level);
        if (!wm.isActive()) return;

        if (ArtifactManager.hasArtifact(player, ArtifactType.ARMURE_EPINES)) {
            DamageSource source = event.getSource();
            if (source.getEntity() instanceof Mob attacker && wm.isWaveMob(attacker)) {
                // The Post event fires only for damage that landed, so a blocked or cancelled hit
                // reflects nothing.
                ArtifactEffects.applyThorns(player, level, attacker);
            }
        }
    }
}
