// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.multiplayer;

import java.util.UUID;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;

/** A player in the tab list; without a skin server every player has its default skin. */
public class PlayerInfo {
    private final UUID id;
    public PlayerInfo(UUID id) { this.id = id; }
    public PlayerSkin getSkin() { return DefaultPlayerSkin.get(id); }
}
