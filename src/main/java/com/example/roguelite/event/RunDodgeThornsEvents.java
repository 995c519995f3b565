package com.example.roguelite.event;

import com.example.roguelite.combat.RunClassManager;
import com.example.roguelite.wave.WaveManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Dodge chance (annule totalement le coup) + Reflecting (renvoie dégâts × % au mob).
 * Priorité élevée pour agir avant les autres handlers.
 */
public class RunDodgeThornsEvents {

    /**
     * Each of the three checks (Mirror Shield, then Last Rampart, then dodge) cancels and returns,
     * so only one applies. Dodge is rolled only when neither artifact is active.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onDodge(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        WaveManager mgr = WaveManager.get(level);
        if (!mgr.isActive() || !mgr.isRunPlayer(player)) return;

        // Bouclier Miroir — annule le coup et le renvoie à 100% à l'attaquant.
        // Distinct du Thorns passif qui dépend du multiplicateur skill + attackDamage.
        if (com.example.roguelite.artifact.ArtifactManager
                .isBouclierMiroirActive(player.getUUID())) {
            // The amount is read at HIGHEST priority, before lower-priority handlers change it.
            float reflected = event.getAmount();
            event.setCanceled(true);
            // Renvoi au mob source (seulement mob de vague, cooldown par mob)
            if (event.getSource().getEntity() instanceof net.minecraft.world.entity.LivingEntity atk
                    && mgr.isWaveMob(atk)) {
                long now = level.getGameTime();
                Long last = LAST_REFLECT.get(atk.getId());
                // There is a 10-tick cooldown per attacker id. Hits inside that window are still
                // cancelled but not reflected.
                if (last == null || now - last >= 10L) {
                    // Past 256 entries the whole map is wiped, which resets every mob's cooldown.
                    if (LAST_REFLECT.size() > 256) LAST_REFLECT.clear();
                    LAST_REFLECT.put(atk.getId(), now);
                    com.example.roguelite.combat.PlayerDamage.hit(level, player, atk, reflected,
                            com.example.roguelite.combat.PlayerDamage.Kind.PHYSICAL);
                    // Effet visuel du miroir.
                    com.example.roguelite.entity.projectile.MirrorShieldEntity.reflectFx(
                            level, player, atk);
                }
            }
            return;
        }

        // Dernier Rempart — bloque complètement le coup.
        if (com.example.roguelite.artifact.ArtifactManager
                .isDernierRempartActive(player.getUUID())) {
            event.setCanceled(true);
            return;
        }

        com.example.roguelite.combat.RunPlayerStats stats =
                com.example.roguelite.combat.RunPlayerStatsManager.get(player);
        double dodge = stats.getDodgeChance();
        if (dodge <= 0) return;
        // Dodge is a percent, so 100 or more dodges every hit.
        if (level.random.nextDouble() < (dodge / 100.0)) {
            event.setCanceled(true); // annule complètement le coup
        }
    }

    /**
     * Thorns/Reflecting — renvoie thorns% des dégâts reçus à l'attaquant
     * (mob de vague) ; la classe Cactus ajoute la moitié du bonus d'attaque.
     */
    public static void reflectThorns(ServerPlayer player, ServerLevel level,
                                     net.minecraft.world.damagesource.DamageSource source, float damage) {
        // Does not check whether the run is active; callers do. Example: 10 damage at 30% gives 3,
        // and a Cactus with 4 bonus attack adds 2, for 5. A result of 0.1 or less deals nothing.
        WaveManager mgr = WaveManager.get(level);
        com.example.roguelite.combat.RunPlayerStats stats =
                com.example.roguelite.combat.RunPlayerStatsManager.get(player);
        double thorns = stats.getThornsPercent();
        if (thorns <= 0) return;
        if (!(source.getEntity() instanceof net.minecraft.world.entity.LivingEntity attacker)) return;
        if (!mgr.isWaveMob(attacker)) return;
        float thornsDamage = (float) (damage * thorns / 100.0);
        if (RunClassManager.isCactus(player)) {
            thornsDamage += (float) (stats.getBonusAttackDamage() * 0.5);
        }
        if (thornsDamage > 0.1f) {
            com.example.roguelite.combat.PlayerDamage.hit(level, player, attacker, thornsDamage,
                    com.example.roguelite.combat.PlayerDamage.Kind.PHYSICAL);
        }
    }

    @SubscribeEvent
    public void onThorns(LivingDamageEvent.Post event) {
        // Runs after the damage is applied, so newDamage is the amount left after reductions. Hits
        // cancelled in onDodge never get here.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        WaveManager mgr = WaveManager.get(level);
        if (!mgr.isActive() || !mgr.isRunPlayer(player)) return;
        com.example.roguelite.combat.RunPlayerStats stats =
                com.example.roguelite.combat.RunPlayerStatsManager.get(player);
        // Thorns logiquement après résistances/absorption → applique à newDamage
        reflectThorns(player, level, event.getSource(), event.getNewDamage());
        // ABSORPTION skill — chaque coup reçu convertit % du dégât en bouclier d'absorption
        // (max 20% PV).
        if (stats.getDamageAbsorptionPercent() > 0) {
            float absorbed = (float) (event.getNewDamage() * stats.getDamageAbsorptionPercent() / 100.0);
            if (absorbed > 0) {
                // With 20 max health the cap is 4. Absorption already above the cap from other
                // sources is lowered to the cap.
                float cap = player.getMaxHealth() * 0.20f;
                // Absorption is held under the max-absorption attribute, so that is raised to the cap.
                net.minecraft.world.entity.ai.attributes.AttributeInstance maxAbs =
                        player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_ABSORPTION);
                if (maxAbs != null && maxAbs.getBaseValue() < cap) maxAbs.setBaseValue(cap);
                player.setAbsorptionAmount(Math.min(cap, player.getAbsorptionAmount() + absorbed));
            }
        }
    }

    /** Dernier tick de renvoi du Bouclier Miroir par mob (cooldown 10 ticks). */
    private static final java.util.Map<Integer, Long> LAST_REFLECT = new java.util.HashMap<>();
}
