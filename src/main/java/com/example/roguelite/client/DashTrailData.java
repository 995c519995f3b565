package com.example.roguelite.client;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;

/** Клиентский буфер рывков для {@code DashTrailRenderer}. */
public final class DashTrailData {

    private DashTrailData() {}

    /** Сколько живёт след рывка, тиков (~0,7 с). */
    public static final int LIFE = 14;

    public static final class Trail {
        public final UUID player;
        public final Vec3 from;
        public final Vec3 to;
        public final float yaw;
        public int age;

        Trail(UUID player, Vec3 from, Vec3 to, float yaw) {
            this.player = player;
            this.from = from;
            this.to = to;
            this.yaw = yaw;
        }
    }

    private static final List<Trail> TRAILS = new ArrayList<>();

    /** Потолок числа следов, чтобы спам рывками не разрастал список. */
    private static final int MAX = 16;

    public static synchronized void add(UUID player, Vec3 from, Vec3 to, float yaw) {
        // When full, new trails are dropped; the old ones are kept.
        if (TRAILS.size() < MAX) TRAILS.add(new Trail(player, from, to, yaw));
    }

    /** Старит следы и убирает отжившие. */
    public static synchronized void tick() {
        for (Trail t : TRAILS) t.age++;
        // Trails live at ages 0..14 and are removed on the tick their age becomes 15.
        TRAILS.removeIf(t -> t.age > LIFE);
    }

    /** Снимок для рендера — чтобы рендер шёл вне синхронизированного блока. */
    public static synchronized List<Trail> snapshot() {
        // The empty case returns an immutable shared list, so callers must not modify what they
        // get.
        return TRAILS.isEmpty() ? List.of() : new ArrayList<>(TRAILS);
    }
}
