package com.example.roguelite.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * Клиентский буфер дуг молний для {@code LightningArcRenderer}: хранит точки перескоков,
 * сид и возраст каждой дуги, ничего не рисует сам.
 */
public final class LightningArcData {

    private LightningArcData() {}

    /** Тиков на каждый перескок. */
    public static final int HOP_TICKS = 2;
    /** Сколько тиков живёт сегмент. */
    public static final int SEGMENT_LIFE = 9;

    /** Одна дуга: точки по ходу перескоков, сид, счётчик возраста. */
    public static final class Arc {
        public final List<Vec3> points;
        public final long seed;
        public int age;

        Arc(List<Vec3> points, long seed) {
            // The points list is stored as given, so the caller must not change it afterwards.
            this.points = points;
            this.seed = seed;
        }

        public boolean done() {
            // The last hop starts at (n − 2) × HOP_TICKS, and its segment lives SEGMENT_LIFE more
            // ticks. With 4 points the arc ends once age exceeds 2 × 2 + 9 = 13.
            return age > (points.size() - 2) * HOP_TICKS + SEGMENT_LIFE;
        }
    }

    private static final List<Arc> ARCS = new ArrayList<>();

    public static synchronized void add(List<Vec3> points, long seed) {
        // Fewer than 2 points makes no segment. Beyond 64 live arcs, new ones are dropped.
        if (points.size() < 2 || ARCS.size() >= 64) return; // не разрастаться под шквалом дуг
        ARCS.add(new Arc(points, seed));
    }

    /** Старит дуги и убирает завершённые. */
    public static synchronized void tick() {
        for (Arc a : ARCS) a.age++;
        ARCS.removeIf(Arc::done);
    }

    /** Снимок для рендера — чтобы рендер шёл вне синхронизированного блока. */
    public static synchronized List<Arc> snapshot() {
        return ARCS.isEmpty() ? List.of() : new ArrayList<>(ARCS);
    }

    public static synchronized void clear() {
        ARCS.clear();
    }
}
