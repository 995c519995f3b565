// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.tutorial;

import net.minecraft.client.Options;

/** The first-launch hints; the step lives in the options. */
public class Tutorial {
    private final Options options;
    public Tutorial(Options options) { this.options = options; }
    public void setStep(TutorialSteps step) { options.tutorialStep = step; }
}
