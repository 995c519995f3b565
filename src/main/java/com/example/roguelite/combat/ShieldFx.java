/*
 * Sends the player's shield values to their client and plays the feedback for a shield hit. onHit
 * always resyncs first, then either plays a block sound with sparks for an absorbed hit or, for a
 * broken shield, plays break sounds and particles, shows an action-bar message and, with the
 * GARDIEN_ANCESTRAL artifact, damages and knocks back nearby wave mobs. syncIfChanged can be
 * called often and sends only when the values moved enough since the last send, which sync records
 * per player UUID in LAST_SENT.
 */
package com.example.roguelite.combat;

import com.example.roguelite.artifact.ArtifactManager;
import com.example.roguelite.artifact.ArtifactType;
import com.example.roguelite.network.ModNetwork;
import com.example.roguelite.network.S2CShieldPayload;
import com.example.roguelite.wave.WaveManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Tracks the last-synced shield amount per player (to avoid spamming packets) and plays the
 * "block" / "break" feedback when the temporary shield interacts with incoming damage.
 */
public final class ShieldFx {

    private ShieldFx() {}

    /**
     * Maps a player UUID to the [shield, max] pair last sent; this class only adds or overwrites
     * entries.
     */
    private static final Map<UUID, float[]> LAST_SENT = new HashMap<>();

    /**
     * Play the appropriate sound + particles.
     *
     * @param broken {@code true} when this hit shredded the shield
     */
    public static void onHit(ServerLevel level, ServerPlayer player, boolean broken) {
        RunPlayerStats stats = RunPlayerStatsManager.get(player);
        // Syncs unconditionally so the client sees the post-hit value at once, without waiting for
        // the 0.25 threshold in syncIfChanged.
        sync(player, stats);
        if (!broken) {
            level.playSound(null, player.blockPosition(),
                    SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.8f, 1.2f);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    player.getX(), player.getY() + 1.0, player.getZ(),
                    6, 0.4, 0.5, 0.4, 0.05);
            return;
        }

        level.playSound(null, player.blockPosition(),
                SoundEvents.SHIELD_BREAK, SoundSource.PLAYERS, 1.0f, 0.9f);
        level.playSound(null, player.blockPosition(),
                SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.7f, 1.4f);
        level.sendParticles(ParticleTypes.END_ROD,
                player.getX(), player.getY() + 1.0, player.getZ(),
                20, 0.5, 0.6, 0.5, 0.15);
        // The true argument shows the message on the action bar above the hotbar rather than in
        // chat.
        player.displayClientMessage(
                Component.translatable("gui.roguelite.shield_broken")
                        .withStyle(ChatFormatting.AQUA), true);

        // Gardien Ancestral: pulse on shield break
        if (ArtifactManager.hasArtifact(player, ArtifactType.GARDIEN_ANCESTRAL)) {
            WaveManager wm = WaveManager.get(level);
            double radius = 5.0;
            // The box is the player's block inflated by 5 in every direction, a cube rather than a
            // sphere, filtered to living mobs that WaveManager counts as wave mobs.
            var nearby = level.getEntitiesOfClass(Mob.class,
                    new AABB(player.blockPosition()).inflate(radius),
                    e -> e.isAlive() && wm.isWaveMob(e));
            for (var mob : nearby) {
                PlayerDamage.hit(level, player, mob, 6f, PlayerDamage.Kind.MAGIC);
                // Pushes each mob away from the player horizontally with strength 1.2, and push
                // adds a fixed 0.4 upward.
                Vec3 kb = mob.position().subtract(player.position()).normalize().scale(1.2);
                mob.push(kb.x, 0.4, kb.z);
                // Marks the mob so its changed velocity is sent to clients.
                mob.hurtMarked = true;
                // Oeil de la Tempête: tag and glowing on shield break
                if (ArtifactManager.hasArtifact(player, ArtifactType.OEIL_TEMPETE)) {
                    mob.addTag("roguelite_tempete");
                    mob.addEffect(new MobEffectInstance(
                            MobEffects.GLOWING, 100, 0, false, false, false));
                }
            }
            level.sendParticles(ParticleTypes.EXPLOSION,
                    player.getX(), player.getY() + 0.5, player.getZ(),
                    8, radius * 0.3, 0.3, radius * 0.3, 0.01);
            level.playSound(null, player.blockPosition(),
                    SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.PLAYERS, 0.8f, 1.5f);
        }
    }

    /** Sync shield if amount or max changed, or the shield just refilled to max. */
    public static void syncIfChanged(ServerPlayer player, RunPlayerStats stats) {
        float[] last = LAST_SENT.get(player.getUUID());
        float cur = (float) stats.getShield();
        float max = (float) stats.getMaxShield();
        // Sends on the first call, on a shield change of at least 0.25, on any change of max, or
        // when the shield has just landed on max, so a last regen step from 19.9 to 20 of 20 is
        // sent even though it is below 0.25.
        if (last == null || Math.abs(last[0] - cur) >= 0.25f || last[1] != max
                || (cur == max && last[0] != cur)) {
            sync(player, stats);
        }
    }

    private static void sync(ServerPlayer player, RunPlayerStats stats) {
        float cur = (float) stats.getShield();
        float max = (float) stats.getMaxShield();
        LAST_SENT.put(player.getUUID(), new float[]{cur, max});
        ModNetwork.send(player, new S2CShieldPayload(cur, max));
    }
}
