// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps run in order, one test tick after another: a step with a delay runs that many ticks after
 * the step before it; a waiting step is retried each tick until it stops failing its assertion.
 */
public class GameTestSequence {
    private record Step(int delay, Runnable action, boolean retry) {
    }

    private final GameTestHelper helper;
    private final List<Step> steps = new ArrayList<>();
    private int index;
    private int waited;

    GameTestSequence(GameTestHelper helper) {
        this.helper = helper;
    }

    public GameTestSequence thenExecute(Runnable action) {
        steps.add(new Step(0, action, false));
        return this;
    }

    public GameTestSequence thenExecuteAfter(int ticks, Runnable action) {
        steps.add(new Step(ticks, action, false));
        return this;
    }

    public GameTestSequence thenWaitUntil(Runnable check) {
        steps.add(new Step(0, check, true));
        return this;
    }

    public void thenSucceed() {
        steps.add(new Step(0, helper::succeed, false));
    }

    void tick() {
        waited++;
        while (index < steps.size() && !helper.isDone()) {
            Step s = steps.get(index);
            if (waited < s.delay) {
                return;
            }
            if (s.retry) {
                try {
                    s.action.run();
                } catch (GameTestAssertException e) {
                    helper.waiting = e.getMessage();
                    return;
                }
                helper.waiting = null;
            } else {
                s.action.run();
            }
            index++;
            waited = 0;
        }
    }
}
