// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays sounds; the stand-in has no audio, so it only counts them. */
public class SoundManager {
    private int played;
    public void play(SoundInstance sound) { played++; }
    public int playedCount() { return played; }
}
