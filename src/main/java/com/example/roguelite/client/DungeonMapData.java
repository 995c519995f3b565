package com.example.roguelite.client;

import com.example.roguelite.network.S2CDungeonMapPayload;

/**
 * Клиентский кэш последнего присланного сервером {@link S2CDungeonMapPayload}. Сбрасывается при
 * уходе игрока из подземелья (см. {@link com.example.roguelite.client.ClientEvents}).
 */
public final class DungeonMapData {

    /**
     * Volatile because it is written on packet arrival and read by client tick and HUD. Null means
     * no map.
     */
    private static volatile S2CDungeonMapPayload current;

    private DungeonMapData() {}

    public static void set(S2CDungeonMapPayload map) { current = map; }

    public static S2CDungeonMapPayload get() { return current; }
}
