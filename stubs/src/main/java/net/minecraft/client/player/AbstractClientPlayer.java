// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, UUID id, String name) { super(level, id, name); }

    /**
     * Always the UUID's default skin here; Minecraft prefers the player's own skin when known.
     */
    public PlayerSkin getSkin() { return DefaultPlayerSkin.get(getUUID()); }
}
