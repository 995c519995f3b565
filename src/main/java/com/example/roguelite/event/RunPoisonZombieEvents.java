/*
 * Gives Poison to a server player after damage from a mob that WaveMobFactory marks as a poison
 * zombie has been applied. Non-player targets and other attackers are ignored.
 */
package com.example.roguelite.event;

import com.example.roguelite.entity.WaveMobFactory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Poison zombies poison the players they hit.
 */
public class RunPoisonZombieEvents {

    /** Only hits that landed (not dodged or absorbed by the shield) poison. */
    @SubscribeEvent
    public void onPlayerHit(LivingDamageEvent.Post event) {
        if (event.getNewDamage() <= 0) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Every qualifying hit adds the effect again; the booleans make it non-ambient, with
        // particles and a HUD icon.
        if (event.getSource().getEntity() instanceof Mob zombie && WaveMobFactory.isPoisonZombie(zombie)) {
            // 60 ticks (3 seconds) of Poison I, as long as the frost affix's slow.
            player.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0, false, true, true));
        }
    }
}
