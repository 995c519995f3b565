/*
 * Keeps poisoned targets by UUID with their owner, damage per second and remaining ticks. apply
 * adds or refreshes an entry, and tick, run once per server tick, counts each entry down. It
 * spawns particles every 10 ticks and collects targets due for damage every 20 ticks. Damage is
 * applied only after the iteration, through PlayerDamage.deal as magic secondary hits. Entries
 * whose entity cannot be found are left untouched, so their countdown pauses.
 */
package com.example.roguelite.combat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Vector3f;

/**
 * 毒：静的マップ＋サーバーtickで駆動する DoT。付与から一定時間、毎秒ダメージを与える。
 */
public final class PoisonManager {
    private record State(UUID owner, double dps, int ticksLeft) {
    }

    public static final int DURATION_TICKS = 100; // 5秒

    private static final DustParticleOptions GREEN =
            new DustParticleOptions(new Vector3f(0.35F, 0.85F, 0.2F), 1.0F);

    private static final Map<UUID, State> POISONED = new HashMap<>();

    private PoisonManager() {
    }

    /** 毒を付与（既にあれば時間を戻し、dpsは強い方を採る。術者は新しい方に置き換える） */
    public static void apply(LivingEntity target, ServerPlayer owner, double dps) {
        // Non-positive dps is ignored; owner must not be null, since its UUID is read.
        if (dps <= 0) return;
        // Example: an entry with dps 2 and 30 ticks left, reapplied at dps 1, becomes dps 2 with
        // 100 ticks under the new owner.
        POISONED.merge(target.getUUID(), new State(owner.getUUID(), dps, DURATION_TICKS),
                (old, neu) -> new State(neu.owner(), Math.max(old.dps(), neu.dps()), DURATION_TICKS));
    }

    public static boolean isPoisoned(LivingEntity target) {
        return POISONED.containsKey(target.getUUID());
    }

    public static UUID getOwner(UUID target) {
        State s = POISONED.get(target);
        return s == null ? null : s.owner();
    }

    public static void clear() {
        POISONED.clear();
    }

    /** サーバーtick：1秒ごとの毒ダメージ＋薄緑のパーティクル＋切れ管理 */
    public static void tick(ServerLevel level) {
        if (POISONED.isEmpty()) return;
        Iterator<Map.Entry<UUID, State>> it = POISONED.entrySet().iterator();
        Map<LivingEntity, State> toHit = null; // 反復中にマップを変更しないよう、ダメージは反復後にまとめて当てる
        while (it.hasNext()) {
            Map.Entry<UUID, State> e = it.next();
            Entity en = level.getEntity(e.getKey());
            if (en == null) continue; // ロード外は保留
            if (!(en instanceof LivingEntity le) || !le.isAlive()) {
                it.remove();
                continue;
            }
            State s = e.getValue();
            // From 100 the countdown runs 99 down to 0. An entry removed at 0 still gets this
            // tick's particles and damage, so a full duration gives hits at 80, 60, 40, 20 and 0,
            // five in all.
            int left = s.ticksLeft() - 1;
            if (left <= 0) {
                it.remove();
            } else {
                e.setValue(new State(s.owner(), s.dps(), left));
            }
            // 薄い緑のパーティクル（10tごと）
            if (left % 10 == 0) {
                level.sendParticles(GREEN, le.getX(), le.getY() + le.getBbHeight() * 0.6, le.getZ(),
                        2, 0.25, 0.3, 0.25, 0.0);
            }
            // 1秒ごとの毒ダメージ
            if (left % 20 == 0) {
                if (toHit == null) toHit = new HashMap<>();
                // Stores the state read before the decrement; only ticksLeft differs, so the dps
                // used is the same.
                toHit.put(le, s);
            }
        }
        if (toHit != null) {
            toHit.forEach((le, s) -> {
                // 解決時点でオーナーがオフラインなら無帰属
                ServerPlayer owner = level.getServer().getPlayerList().getPlayer(s.owner());
                // deal skips targets that died earlier in this batch and casts the stored dps to
                // float.
                PlayerDamage.deal(level, owner, le, (float) s.dps());
            });
        }
    }
}
