// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;

    public boolean isFirstPerson() { return this == FIRST_PERSON; }
    public boolean isMirrored() { return this == THIRD_PERSON_FRONT; }
}
