// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;

/** The local player's game mode as the client sees it. */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Survival and adventure players can be hurt; creative and spectator ones cannot. */
    public boolean canHurtPlayer() {
        return minecraft.player != null && !minecraft.player.isCreative() && !minecraft.player.isSpectator();
    }
}
