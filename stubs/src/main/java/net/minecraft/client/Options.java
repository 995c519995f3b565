// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client;

import net.minecraft.client.tutorial.TutorialSteps;

public class Options {
    public boolean hideGui;
    public TutorialSteps tutorialStep = TutorialSteps.MOVEMENT;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType type) { cameraType = type; }
}
