/*
 * Keeps bleed stacks per living entity in a static map keyed by UUID, and shows the current count
 * as the entity's visible custom name. addStack creates state on the first stack and records the
 * name the entity had then; clear restores that name. Other code iterates entries to advance the
 * per-state countdown.
 */
package com.example.roguelite.combat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public final class BleedManager {

    public static class BleedState {
        public UUID ownerUuid;
        public int stacks;
        /**
         * Starts at 20 ticks; nothing in this class changes it.
         */
        public int ticksUntilNextProc = 20;
        public Component originalName;
        public boolean originalNameVisible;
    }

    private static final Map<UUID, BleedState> BLEEDS = new HashMap<>();

    private BleedManager() {
    }

    public static void addStack(LivingEntity target, UUID ownerUuid) {
        // The original name is captured only when the state is created, so later stacks never
        // capture the bleed label itself as the original.
        BleedState state = BLEEDS.computeIfAbsent(target.getUUID(), id -> {
            BleedState created = new BleedState();
            created.originalName = target.getCustomName();
            created.originalNameVisible = target.isCustomNameVisible();
            return created;
        });
        // Each new stack hands ownership to the latest applier.
        state.ownerUuid = ownerUuid;
        state.stacks++;
        updateDisplay(target, state.stacks);
    }

    public static BleedState get(LivingEntity target) {
        return BLEEDS.get(target.getUUID());
    }

    public static void clear(LivingEntity target) {
        BleedState state = BLEEDS.remove(target.getUUID());
        if (state != null) {
            target.setCustomName(state.originalName);
            target.setCustomNameVisible(state.originalNameVisible);
        } else if (target.hasCustomName()) {
            target.setCustomName(null);
            target.setCustomNameVisible(false);
        }
    }

    public static Iterable<Map.Entry<UUID, BleedState>> entries() {
        // A live view: removing through it drops the state without restoring the entity's name.
        return BLEEDS.entrySet();
    }

    public static void updateDisplay(LivingEntity target, int stacks) {
        target.setCustomName(Component.translatable("msg.roguelite.bleed_stacks", stacks));
        target.setCustomNameVisible(true);
    }
}
