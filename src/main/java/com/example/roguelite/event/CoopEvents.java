/*
 * Empties the static co-op link table when the server stops, so a new server session starts with
 * no pairs.
 */
package com.example.roguelite.event;

import com.example.roguelite.coop.CoopManager;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * Co-op links live in static memory, so they are dropped with the server.
 */
public class CoopEvents {

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        CoopManager.clearAll();
    }
}
