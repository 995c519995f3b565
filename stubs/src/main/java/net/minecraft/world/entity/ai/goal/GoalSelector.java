// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Runs goals by priority (lower number first); a goal starts only when its flags are free or held by lower-priority goals. */
public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) { this.priority = priority; this.goal = goal; }

        boolean clashes(Entry o) { return o != this && !Collections.disjoint(goal.getFlags(), o.goal.getFlags()); }
    }

    public void addGoal(int priority, Goal goal) {
        int i = 0;
        while (i < goals.size() && goals.get(i).priority <= priority) i++;
        goals.add(i, new Entry(priority, goal));
    }

    /**
     * Every call does the full stop, start and tick passes; the game re-evaluates goals only on
     * alternate ticks.
     */
    public void tick() {
        for (Entry e : goals) {
            if (e.running && !e.goal.canContinueToUse()) {
                e.running = false;
                e.goal.stop();
            }
        }
        for (Entry e : goals) {
            if (e.running) continue;
            boolean free = true;
            for (Entry o : goals) {
                if (o.running && e.clashes(o) && o.priority <= e.priority) free = false;
            }
            if (!free || !e.goal.canUse()) continue;
            for (Entry o : goals) {
                if (o.running && e.clashes(o)) {
                    o.running = false;
                    o.goal.stop();
                }
            }
            e.running = true;
            e.goal.start();
        }
        for (Entry e : new ArrayList<>(goals)) if (e.running) e.goal.tick();
    }
}
