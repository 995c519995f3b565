/*
 * Intercepts damage to players in an active wave run and decides whether a lethal hit downs them.
 * The handler first drops players who are not in the run, swallows all damage while a player is
 * downed and lets the temporary shield take the hit. Next it estimates damage after armor to test
 * whether the hit is lethal. A lethal hit is always cancelled and is resolved by the first
 * available of Dernier Rempart, the single meta revive, Coeur Phoenix, or else the wave manager
 * downing the player. The static set, reached through the public helpers, records who has spent
 * the meta revive.
 */
package com.example.roguelite.event;

import com.example.roguelite.artifact.ArtifactManager;
import com.example.roguelite.artifact.ArtifactType;
import com.example.roguelite.artifact.PhoenixFx;
import com.example.roguelite.combat.RunPlayerStats;
import com.example.roguelite.combat.RunPlayerStatsManager;
import com.example.roguelite.combat.ShieldFx;
import com.example.roguelite.meta.MetaSavedData;
import com.example.roguelite.meta.PlayerMeta;
import com.example.roguelite.revive.ReviveManager;
import com.example.roguelite.wave.WaveManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class RunDownedEvents {

    /**
     * UUIDs of players who have spent their meta revive, held only in memory and emptied only by
     * resetAll, so an entry blocks a second meta revive until then.
     */
    private static final Set<UUID> HAS_USED_PERMA_REVIVE = new HashSet<>();

    public static void markPermaReviveUsed(UUID playerUuid) {
        HAS_USED_PERMA_REVIVE.add(playerUuid);
    }

    /**
     * Clears every recorded use at once, which makes the meta revive available again to all
     * players.
     */
    public static void resetAll() {
        HAS_USED_PERMA_REVIVE.clear();
    }

    public static boolean hasUsedPermaRevive(UUID playerUuid) {
        return HAS_USED_PERMA_REVIVE.contains(playerUuid);
    }

    /**
     * Lowest priority means the amount read here already includes changes made by handlers at
     * higher priorities.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        WaveManager manager = WaveManager.get(level);
        if (!manager.isActive()) {
            return;
        }

        if (!manager.isRunPlayer(player)) {
            return;
        }

        // A downed player takes no damage at all, so nothing below can down or revive them a
        // second time.
        if (ReviveManager.isDowned(player)) {
            event.setCanceled(true);
            return;
        }

        // Les boucliers temporaires absorbent les degats avant toute logique de mort/downed.
        RunPlayerStats shieldStats = RunPlayerStatsManager.get(player);
        // Any result other than NONE cancels the whole event, whatever amount the shield actually
        // held.
        RunPlayerStats.ShieldHit shieldHit = shieldStats.absorbShield(event.getAmount());
        if (shieldHit != RunPlayerStats.ShieldHit.NONE) {
            event.setCanceled(true);
            // Le bouclier bloque le degat, mais Thorns et l'epine d'armure s'appliquent quand meme.
            RunDodgeThornsEvents.reflectThorns(player, level, event.getSource(), event.getAmount());
            ArtifactThornsEvents.reflectArmorThorns(player, level, event.getSource());
            ShieldFx.onHit(level, player, shieldHit == RunPlayerStats.ShieldHit.BROKEN);
            return;
        }

        // Seuls les degats letaux declenchent la logique de survie/downed.
        float incoming = event.getAmount();
        // The armor estimate is used only to judge lethality and the event amount itself is left
        // unchanged. Sources tagged as bypassing armor are compared unreduced.
        if (!event.getSource().is(DamageTypeTags.BYPASSES_ARMOR)) {
            incoming = CombatRules.getDamageAfterAbsorb(player, incoming, event.getSource(),
                    player.getArmorValue(), (float) player.getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        }
        // Only a lethal hit continues. Example: 6 health, no absorption and 6 incoming after armor
        // gives 0, which is not above zero, so the hit counts as lethal.
        if (player.getHealth() + player.getAbsorptionAmount() - incoming > 0.0F) {
            return;
        }

        // From here every path is cancelled, so this hit never kills. Each branch below returns
        // once it has handled the hit, and their order sets the priority.
        event.setCanceled(true);

        // Dernier Rempart needs both the artifact and its readiness. Activating it uses up that
        // readiness, and the player keeps their current health.
        if (ArtifactManager.hasArtifact(player, ArtifactType.DERNIER_REMPART)
                && ArtifactManager.isDernierRempartReady(player.getUUID())) {
            ArtifactManager.activateDernierRempart(player.getUUID());
            player.setHealth(player.getHealth());
            level.sendParticles(ParticleTypes.END_ROD,
                    player.getX(), player.getY() + 1.0, player.getZ(),
                    20, 0.5, 1.0, 0.5, 0.05);
            player.sendSystemMessage(Component.translatable("msg.roguelite.last_stand")
                    .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
            return;
        }

        PlayerMeta meta = MetaSavedData.get(level).getOrCreate(player.getUUID());
        if (meta.getReviveLevel() > 0 && !hasUsedPermaRevive(player.getUUID())) {
            markPermaReviveUsed(player.getUUID());
            // Level 1 restores half of max health and level 2 or above all of it, never less than
            // 4. Example: max 20 at level 1 gives 10, and max 6 at level 1 gives 3, which is
            // raised to 4.
            float reviveRatio = meta.getReviveLevel() >= 2 ? 1.0F : 0.5F;
            float reviveHp = Math.max(4.0F, player.getMaxHealth() * reviveRatio);
            player.setHealth(reviveHp);
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
                    player.getX(), player.getY() + 1.0, player.getZ(),
                    30, 0.5, 1.0, 0.5, 0.1);
            level.playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE,
                    SoundSource.PLAYERS, 1.0F, 1.0F);
            // The cast truncates for the message only: 10.5 health shows as 10.
            player.sendSystemMessage(Component.translatable("msg.roguelite.revive_self", (int) reviveHp)
                    .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
            // Allies are told by name, and the revived player is skipped because they already got
            // the self message.
            for (ServerPlayer ally : manager.getRunPlayersPublic(level)) {
                if (!ally.getUUID().equals(player.getUUID())) {
                    ally.sendSystemMessage(Component.translatable("msg.roguelite.revive_ally", player.getName())
                            .withStyle(ChatFormatting.GREEN));
                }
            }
            return;
        }

        // Phoenix waits while the meta revive is still unspent, so the two are used one after the
        // other, not on the same hit.
        boolean phoenixEligible = meta.getReviveLevel() == 0
                || hasUsedPermaRevive(player.getUUID());
        if (ArtifactManager.hasArtifact(player, ArtifactType.COEUR_PHOENIX)
                && ArtifactManager.isPhoenixAvailable(player.getUUID())
                && phoenixEligible) {
            ArtifactManager.usePhoenix(player.getUUID());
            // Phoenix restores 30% of max health with no floor: max 20 gives 6, and max 16 gives
            // 4.8, shown as 4.
            float reviveHp = player.getMaxHealth() * 0.30F;
            player.setHealth(reviveHp);
            PhoenixFx.start(player);
            player.sendSystemMessage(Component.translatable("msg.roguelite.phoenix_self", (int) reviveHp)
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            for (ServerPlayer ally : manager.getRunPlayersPublic(level)) {
                if (!ally.getUUID().equals(player.getUUID())) {
                    ally.sendSystemMessage(Component.translatable("msg.roguelite.phoenix_ally", player.getName())
                            .withStyle(ChatFormatting.GOLD));
                }
            }
            return;
        }

        // Nothing else applied, so the wave manager takes over. Later hits are then swallowed by
        // the downed check above.
        manager.downPlayer(level, player);
    }
}
