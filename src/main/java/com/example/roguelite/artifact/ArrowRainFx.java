/*
 * Runs a timed arrow-rain effect on the server. start picks a target point and a vertical span,
 * then queues an entry in a static list. The post-tick handler advances each entry's counter and
 * calls tick, which draws warning rings and spawns volleys on schedule. Entries are dropped when
 * the owner goes offline or the counter passes END.
 */
package com.example.roguelite.artifact;

import com.example.roguelite.dungeon.DungeonLayout;
import com.example.roguelite.entity.projectile.RainArrowEntity;
import com.example.roguelite.init.ModParticles;
import com.example.roguelite.wave.WaveManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 箭雨：以玩家前方 6 格为圆心范围轰炸。先金色粒子预警圆形区域，然后箭矢自上而下
 * 齐射落入圆内。每 4 tick 发射一批（5 支），共 4 个波次。
 */
public final class ArrowRainFx {

    /**
     * The timeline is as follows. Volleys fall on ticks 10, 14, 18 and 22, rings show on even
     * ticks 2 to 24, and the entry is removed at tick 33.
     */
    private static final int TELEGRAPH = 10; // 0.5s 预警
    private static final int WAVES = 4;      // 共 4 波
    private static final int PER_WAVE = 5;  // 一波 5 支
    private static final int WAVE_GAP = 4;   // 每 4 tick 一波
    private static final int END = 32;

    /**
     * Record fields are final, so the counter lives in a one-element array that the handler
     * increments in place.
     */
    private record Rain(UUID owner, ServerLevel level, Vec3 center, double radius,
                        double floorY, double topY, int[] tick) {}

    private static final List<Rain> ACTIVE = new ArrayList<>();

    public static Vec3 start(ServerPlayer player, ServerLevel level, double radius) {
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0.0, look.z);
        // A near-vertical look has almost no horizontal part, so the direction falls back to +Z
        // instead of normalizing a near-zero vector.
        flat = flat.lengthSqr() < 1.0E-4 ? new Vec3(0.0, 0.0, 1.0) : flat.normalize();
        Vec3 c = player.position().add(flat.scale(6.0));

        double floor = player.getY();
        double top = player.getY() + 8.0;
        DungeonLayout layout = WaveManager.get(level).getLayout();
        DungeonLayout.Room room = layout != null ? layout.roomAt(player.getX(), player.getZ()) : null;
        if (room != null) {
            // Clamp the target into the room.
            double x = Mth.clamp(c.x, room.minX() + 1.5, room.maxX() - 0.5);
            double z = Mth.clamp(c.z, room.minZ() + 1.5, room.maxZ() - 0.5);
            c = new Vec3(x, 0, z);
            // The span runs from one block above baseY to 0.3 below the ceiling. For example,
            // baseY 40 and height 6 give floor 41 and top 45.7.
            floor = layout.baseY + 1;
            top = layout.baseY + room.height - 0.3;
        } else {
            BlockPos.MutableBlockPos p = BlockPos.containing(c.x, floor + 1.0, c.z).mutable();
            // The position moves up before each test, so up to 9 blocks are checked starting two
            // above the player's block. At y 64 with solid at 70, blocks 66 to 69 pass and top is
            // 68.7; if block 66 is solid, top stays at y + 8.
            for (int i = 0; i < 9 && level.getBlockState(p.move(0, 1, 0)).isAir(); i++) {
                top = p.getY() - 0.3;
            }
        }
        Vec3 center = new Vec3(c.x, floor, c.z);

        // The Math.max keeps spawn height at least 3 blocks above the floor under a low ceiling.
        ACTIVE.add(new Rain(player.getUUID(), level, center, radius, floor, Math.max(floor + 3.0, top), new int[]{0}));
        level.playSound(null, center.x, floor, center.z, SoundEvents.ILLUSIONER_PREPARE_MIRROR,
                SoundSource.PLAYERS, 0.8f, 1.6f);
        return center;
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Rain> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Rain r = it.next();
            int t = ++r.tick()[0];
            ServerPlayer owner = server.getPlayerList().getPlayer(r.owner());
            // An owner not found by UUID ends the effect early, since tick passes the owner to
            // every spawned arrow.
            if (owner == null || t > END) {
                it.remove();
                continue;
            }
            tick(r, owner, t);
        }
    }

    private static void tick(Rain r, ServerPlayer owner, int t) {
        ServerLevel level = r.level();
        Vec3 c = r.center();
        double rad = r.radius();

        // 地面预警：旋转的金色光环
        if (t % 2 == 0 && t < TELEGRAPH + WAVES * WAVE_GAP) {
            int n = 20;
            double spin = t * 0.08;
            for (int i = 0; i < n; i++) {
                double a = spin + i * (float) (Math.PI * 2) / n;
                level.sendParticles(ModParticles.GOLD_SPARK.get(),
                        c.x + Math.cos(a) * rad, r.floorY() + 0.1, c.z + Math.sin(a) * rad,
                        1, 0, 0, 0, 0);
                // 同时在空中画一圈反向旋转的光环，预警感强
                double a2 = -spin * 1.5 + i * (float) (Math.PI * 2) / n;
                double pr = rad * 0.8;
                level.sendParticles(ModParticles.GOLD_SPARK.get(),
                        c.x + Math.cos(a2) * pr, r.topY(), c.z + Math.sin(a2) * pr,
                        1, 0, 0, 0, 0);
            }
            // 预警期间的十字准线
            if (t < TELEGRAPH) {
                // This draws seven points per axis, a quarter radius apart, spanning -0.75 to
                // +0.75 of the radius.
                for (int k = -3; k <= 3; k++) {
                    double off = (k * rad / 4.0);
                    level.sendParticles(ModParticles.GOLD_SPARK.get(),
                            c.x + off, r.floorY() + 0.1, c.z, 1, 0, 0, 0, 0);
                    level.sendParticles(ModParticles.GOLD_SPARK.get(),
                            c.x, r.floorY() + 0.1, c.z + off, 1, 0, 0, 0, 0);
                }
            }
        }

        // 箭雨波次
        int w = t - TELEGRAPH;
        if (w >= 0 && w % WAVE_GAP == 0 && w / WAVE_GAP < WAVES) {
            for (int i = 0; i < PER_WAVE; i++) {
                double a = level.random.nextDouble() * (float) (Math.PI * 2);
                // The square root of a uniform value spreads landing points evenly by area over
                // the inner disc instead of bunching them at the center.
                double d = Math.sqrt(level.random.nextDouble()) * rad * 0.8;
                Vec3 from = new Vec3(c.x + Math.cos(a) * d, r.topY(), c.z + Math.sin(a) * d);
                // 完全自上而下，轻微散布
                Vec3 vel = new Vec3((level.random.nextDouble() - 0.5) * 0.15,
                        -1.4,
                        (level.random.nextDouble() - 0.5) * 0.15);
                RainArrowEntity.spawn(level, owner, from, vel);
                level.sendParticles(ModParticles.GOLD_SPARK.get(), from.x, from.y, from.z,
                        3, 0.15, 0.05, 0.15, 0.0);
            }
            level.playSound(null, c.x, r.topY(), c.z, SoundEvents.ARROW_SHOOT,
                    SoundSource.PLAYERS, 0.9f, 1.3f + level.random.nextFloat() * 0.3f);
            if (w == 0) {
                level.playSound(null, c.x, r.topY(), c.z, SoundEvents.CROSSBOW_SHOOT,
                        SoundSource.PLAYERS, 1.2f, 0.7f);
            }
        }
    }
}
