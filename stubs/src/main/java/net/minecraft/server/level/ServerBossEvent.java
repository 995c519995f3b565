// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** A boss bar with the players who see it; each player keeps the bars it is added to, for its client's HUD. */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) { super(name, color, overlay); }

    /**
     * Ignores the bar's visibility and sends no packets, unlike the game, which shows a bar to a
     * player's client only while the bar is visible.
     */
    public void addPlayer(ServerPlayer player) {
        players.add(player);
        player.bossEvents.add(this);
    }
    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        player.bossEvents.remove(this);
    }
    public void removeAllPlayers() {
        for (ServerPlayer p : players) p.bossEvents.remove(this);
        players.clear();
    }
    public Collection<ServerPlayer> getPlayers() { return Collections.unmodifiableSet(players); }
}
