// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

/** A dead entity killed by a player is about to drop experience (the stand-in has no orbs); cancelling drops none. */
public class LivingExperienceDropEvent extends LivingEvent implements ICancellableEvent {
    public LivingExperienceDropEvent(LivingEntity entity) { super(entity); }
}
