package com.example.roguelite.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Клиентский буфер ударных колец для {@code ShockwaveRenderer}: хранит только параметры события
 * и счётчик возраста, ничего не рисует сам.
 */
public final class ShockwaveData {

    private ShockwaveData() {}

    /** Сколько живёт кольцо, тиков. */
    public static final int LIFE = 22;
    public static final int EXPAND = 11;

    public static final class Wave {
        public final double x, y, z;
        public final float radius;
        public final int color;
        public final boolean debris;
        public int age;

        Wave(double x, double y, double z, float radius, int color, boolean debris) {
            this.x = x; this.y = y; this.z = z;
            this.radius = radius; this.color = color; this.debris = debris;
        }
    }

    private static final List<Wave> WAVES = new ArrayList<>();

    public static synchronized void add(double x, double y, double z, float radius, int color, boolean debris) {
        // At 32 live rings, new rings are dropped instead of replacing old ones.
        if (WAVES.size() < 32) WAVES.add(new Wave(x, y, z, radius, color, debris));
    }

    /** Старит кольца и убирает отжившие. */
    public static synchronized void tick() {
        for (Wave w : WAVES) w.age++;
        // Rings live at ages 0..22 and are removed once age reaches 23.
        WAVES.removeIf(w -> w.age > LIFE);
    }

    public static synchronized List<Wave> snapshot() {
        // The empty case returns an immutable shared list, so callers must not modify what they
        // get.
        return WAVES.isEmpty() ? List.of() : new ArrayList<>(WAVES);
    }
}
