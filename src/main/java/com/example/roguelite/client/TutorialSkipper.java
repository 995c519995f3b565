/*
 * After every client tick, forces the vanilla tutorial to its NONE step, so its hints never get to
 * show.
 */
package com.example.roguelite.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.tutorial.TutorialSteps;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Отключает обучающие подсказки ванили: в подземелье они не к месту. */
public class TutorialSkipper {

    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Once the step is NONE this does nothing, so it costs nothing after the first tick.
        if (mc.options.tutorialStep != TutorialSteps.NONE) {
            // Set through the tutorial object rather than by writing the option field directly.
            mc.getTutorial().setStep(TutorialSteps.NONE);
        }
    }
}
