/*
 * Routes player-caused damage through one place and records, for the length of each hurt call, the
 * Kind the hit declared and whether it came through deal. deal raises depth around the call, so
 * anything reacting to that damage sees isSecondary as true; hit leaves depth alone, so it counts
 * as a main hit. Both go through hurt, which sets current and then restores the previous value, so
 * kindOf during nested hits returns the innermost declared kind. Both fields are static and shared
 * by every caller.
 */
package com.example.roguelite.combat;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;

/**
 * プレイヤー起源のダメージを一箇所に集め、ヒット中の種別と二次ヒットの深さを管理する。
 */
public final class PlayerDamage {
    /** ダメージ種別。 */
    public enum Kind { PHYSICAL, MAGIC, PURE }

    // depth は deal 経由のヒットの入れ子の深さ、current はヒット中に宣言された種別。
    // ヒット中に起きた反応ダメージが kindOf で種別を読めるよう、入れ子でも前の値を戻す。
    private static int depth = 0;
    private static Kind current = null;

    private PlayerDamage() {
    }

    /** deal 経由の（二次）ヒット中か。 */
    public static boolean isSecondary() {
        return depth > 0;
    }

    /** deal 経由ではない、種別宣言付きのヒット（hit）中か。 */
    public static boolean isMainHit() {
        return depth == 0 && current != null;
    }

    /** オーナーがいればその者に帰属する間接魔法、いなければ無帰属の魔法ダメージソース。 */
    public static DamageSource source(ServerLevel level, ServerPlayer owner) {
        // indirectMagic is given no direct entity and the owner as the causing entity.
        return owner != null ? level.damageSources().indirectMagic(null, owner) : level.damageSources().magic();
    }

    /** MAGIC 種別で deal する。 */
    public static boolean deal(ServerLevel level, ServerPlayer owner, LivingEntity target, float amount) {
        return deal(level, owner, target, amount, Kind.MAGIC);
    }

    /** 種別明示版。depth を上げた二次ヒットとして当てる。 */
    public static boolean deal(ServerLevel level, ServerPlayer owner, LivingEntity target, float amount, Kind kind) {
        // Rejected calls return false without touching depth.
        if (target == null || !target.isAlive() || amount <= 0) return false;
        depth++;
        try {
            return hurt(level, owner, target, amount, kind);
        } finally {
            // finally restores depth even if the hurt call throws, so a failing hit cannot leave
            // later damage marked secondary.
            depth--;
        }
    }

    /**
     * depth を上げずに種別だけ宣言して当てるヒット。
     */
    public static boolean hit(ServerLevel level, ServerPlayer owner, LivingEntity target, float amount, Kind kind) {
        if (target == null || !target.isAlive() || amount <= 0) return false;
        return hurt(level, owner, target, amount, kind);
    }

    private static boolean hurt(ServerLevel level, ServerPlayer owner, LivingEntity target, float amount, Kind kind) {
        Kind prev = current;
        current = kind;
        try {
            // Returns what LivingEntity.hurt returns, which is false when the target takes no
            // damage.
            return target.hurt(source(level, owner), amount);
        } finally {
            current = prev;
        }
    }

    /**
     * ヒット中の宣言（deal/hit）を優先し、無宣言ヒットは直接の発生元から推定する：
     * プレイヤー本人か矢なら PHYSICAL、それ以外は MAGIC。
     */
    public static Kind kindOf(DamageSource source) {
        // Example: inside deal(..., PURE), a handler calling kindOf gets PURE whatever the source;
        // outside any declared hit, a source whose direct entity is an arrow gives PHYSICAL, and a
        // null direct entity gives MAGIC.
        if (current != null) return current;
        Entity direct = source.getDirectEntity();
        return (direct instanceof ServerPlayer) || (direct instanceof AbstractArrow) ? Kind.PHYSICAL : Kind.MAGIC;
    }
}
