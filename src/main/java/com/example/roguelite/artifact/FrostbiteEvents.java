/*
 * Cancels any incoming damage whose source entity is a living attacker currently held by a frost
 * prison, so a frozen mob cannot hurt any target.
 */
package com.example.roguelite.artifact;

import com.example.roguelite.entity.projectile.FrostPrisonEntity;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Gelure : un mob pris dans la glace ne blesse personne.
 */
public class FrostbiteEvents {

    /**
     * Highest priority, so the cancelled hit never reaches the dodge, shield or downed handlers.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Damage with no causing entity, such as falls or fire, gives null here, fails the
        // instanceof test and is left alone.
        if (event.getSource().getEntity() instanceof LivingEntity attacker
                && FrostPrisonEntity.isFrozen(attacker)) {
            event.setCanceled(true);
        }
    }
}
