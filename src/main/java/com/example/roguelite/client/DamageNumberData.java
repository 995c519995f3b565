package com.example.roguelite.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Клиентский аккумулятор чисел урона. Каждый удар — {@link Entry} над целью.
 * Удары по одной цели в пределах нескольких тиков сливаются в одну цифру (не спамим).
 */
public final class DamageNumberData {

    /** Сколько одновременно живых чисел максимум — защита от спама (старые вытесняются). */
    private static final int MAX = 120;

    public static final class Entry {
        public final int target;
        public final double x;
        public final double y;
        public final double z;
        public float amount;
        public boolean crit;
        public final int kind;
        /** Начальный горизонтальный дрейф (сторона разлёта). */
        public final float drift;
        public int age;
        Entry(int target, double x, double y, double z, float amount, boolean crit, int kind, float drift) {
            this.target = target; this.x = x; this.y = y; this.z = z;
            this.amount = amount; this.crit = crit; this.kind = kind; this.drift = drift;
        }
    }

    private static final List<Entry> ENTRIES = new ArrayList<>();
    private static int counter;
    private static final int MERGE_TICKS = 4;

    private DamageNumberData() {}

    /**
     * The search goes newest first. A hit only merges into an entry with the same target and kind,
     * aged at most 4 ticks. The merged number keeps its first position and drift.
     */
    public static synchronized void add(int target, double x, double y, double z,
                                        float amount, boolean crit, int kind) {
        // Сливаем свежий удар по той же цели в уже летящее число — цифра растёт, а не мельтешит.
        for (int i = ENTRIES.size() - 1; i >= 0; i--) {
            Entry e = ENTRIES.get(i);
            if (e.target == target && e.kind == kind && e.age <= MERGE_TICKS) {
                e.amount += amount;
                e.crit |= crit;
                return;
            }
        }
        // At 120 entries the oldest is dropped before the new one is added.
        if (ENTRIES.size() >= MAX) ENTRIES.remove(0);
        // Дрейф бросаем по кругу и вариациями — цифры не ложатся строем.
        float drift = (counter++ % 5 - 2) * 0.25F;   // 5 вариаций: -0.5 .. +0.5
        ENTRIES.add(new Entry(target, x, y, z, amount, crit, kind, drift));
    }

    /**
     * The list is copied so rendering iterates without the lock. The Entry objects are still
     * shared and mutable.
     */
    public static synchronized List<Entry> snapshot() {
        return new ArrayList<>(ENTRIES);
    }

    /** Старит и убирает отжившие записи. */
    public static synchronized void tick(int lifetime) {
        // Age increments before the check, so an entry survives exactly lifetime calls to tick().
        ENTRIES.removeIf(e -> ++e.age > lifetime);
    }

    public static synchronized void clear() {
        ENTRIES.clear();
    }
}
