package com.example.roguelite.event;

import com.example.roguelite.combat.PlayerDamage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.neoforged.bus.api.SubscribeEvent;

/**
 * Aggregates player-dealt damage per player, target and damage kind within a
 * server tick and sends one DAMAGE_NUMBER packet per entry at the end of the tick.
 * Also lets a player's own hits through the target's invulnerability window
 * once per hit channel every OWN_COOLDOWN ticks.
 */
public class DamageNumberEvents {

    /** Minimum ticks between two of our own hits on the same target and channel
     *  before the invulnerability window is cleared for the next one. */
    private static final int OWN_COOLDOWN = 10;
    /** Our last hit per (mob, owner, channel). */
    private record HitKey(int target, UUID attacker, int channel) {}
    /** channel: 0 = direct player or arrow hit, 1..n = PlayerDamage.Kind ordinal + 1. */
    private static int channel(net.minecraft.world.damagesource.DamageSource source) {
        // Melee and arrow hits share channel 0 whatever their PlayerDamage kind; other sources get
        // one channel per kind, so their windows don't block each other.
        if (source.getDirectEntity() instanceof net.minecraft.world.entity.player.Player
                || source.getDirectEntity() instanceof net.minecraft.world.entity.projectile.AbstractArrow) return 0;
        return 1 + PlayerDamage.kindOf(source).ordinal();
    }
    private final java.util.Map<HitKey, Long> lastOwnHit = new java.util.HashMap<>();

    private static final class Pending {
        net.minecraft.server.level.ServerPlayer player;
        double x, y, z;
        float amount;
        boolean crit;
        int kind;
        int target;
    }

    private final Map<NumKey, Pending> pending = new LinkedHashMap<>();
    private long tick;

    /** Runs first (HIGHEST) to decide whether our hit may bypass the invulnerability window. */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGHEST)
    public void onIncoming(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        net.minecraft.world.entity.LivingEntity target = event.getEntity();
        if (target instanceof net.minecraft.world.entity.player.Player) return;
        if (!(event.getSource().getEntity()
                instanceof net.minecraft.server.level.ServerPlayer owner)) return;
        // Vanilla blocks a normal hit only while invulnerableTime is above half of its usual 20
        // ticks, so there is nothing to bypass below that.
        if (target.invulnerableTime <= OWN_COOLDOWN) return; // vanilla already lets it through
        Long last = lastOwnHit.get(new HitKey(target.getId(), owner.getUUID(), channel(event.getSource())));
        // With a last hit on tick 100 on the same channel, a hit on tick 105 is left to vanilla
        // and a hit on tick 110 goes through.
        if (last == null || tick - last >= OWN_COOLDOWN) target.invulnerableTime = 0; // let it land
        // else: inside our own window too -> let vanilla cancel
    }

    @SubscribeEvent
    public void onDamageDealt(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Post event) {
        // The crit flag is consumed before the early returns, so it never carries over to a later
        // hit on the same entity.
        boolean crit = RunCombatProcEvents.consumeCrit(
                event.getEntity().getId());
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer) return;
        if (!(event.getSource().getEntity()
                instanceof net.minecraft.server.level.ServerPlayer player)) return;
        // Remember our own hit on this channel for the invulnerability bypass.
        lastOwnHit.put(new HitKey(event.getEntity().getId(), player.getUUID(), channel(event.getSource())), tick);

        float dmg = event.getNewDamage();
        if (dmg <= 0.05f) return; // nothing meaningful landed, no number

        // Kind-aware aggregation: separate entries per damage kind so each
        // number's color matches its damage type.
        int kind = PlayerDamage.kindOf(event.getSource()).ordinal();
        // One entry per player, target and kind per tick: hits of 3 and 4.5 show as 7.5. The
        // position comes from the latest hit, 0.75 above the target's head.
        Pending p = pending.computeIfAbsent(new NumKey(player.getUUID(), event.getEntity().getId(), kind), k -> new Pending());
        p.player = player;
        p.x = event.getEntity().getX();
        p.y = event.getEntity().getY() + event.getEntity().getBbHeight() + 0.75;
        p.z = event.getEntity().getZ();
        p.amount += dmg;
        // The number shows as a crit if any hit summed into it was a crit.
        p.crit |= crit;
        p.kind = kind;
        p.target = event.getEntity().getId();
    }

    // LOWEST with receiveCanceled: a canceled hit never reaches onDamageDealt,
    // so its crit flag is dropped here.
    @SubscribeEvent(receiveCanceled = true, priority = net.neoforged.bus.api.EventPriority.LOWEST)
    public void onCanceled(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        // Runs after every other handler, so it sees the final cancel state.
        if (event.isCanceled()) RunCombatProcEvents.consumeCrit(event.getEntity().getId());
    }

    @SubscribeEvent
    public void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        // This is a private count of server ticks, separate from level game time; lastOwnHit
        // entries are compared against it.
        tick++;
        // Crit flags still left at the end of the tick are cleared, so none carries into the next
        // tick.
        RunCombatProcEvents.clearCrits();
        if (!pending.isEmpty()) {
            List<Pending> out = new ArrayList<>(pending.values());

            // Emptied before sending, so each entry goes out exactly once.
            pending.clear();
            for (Pending p : out) {
                com.example.roguelite.network.ModNetwork.send(p.player,
                        new com.example.roguelite.network.S2CDamageNumberPayload(
                                p.target, p.x, p.y, p.z, p.amount, p.crit, (byte) p.kind));
            }
        }
        // Every 200 ticks, drops records older than 40 ticks. A record older than OWN_COOLDOWN
        // already lets hits through, just like a missing one.
        if (tick % 200L == 0) lastOwnHit.values().removeIf(t -> tick - t > 40L); // drop stale hit records
    }

    private record NumKey(java.util.UUID player, int target, int kind) {}
}
