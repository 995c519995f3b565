/*
 * Keeps the latest stats payload in one volatile field: update stores it, clear drops it, and
 * isInRun simply tests for non-null.
 */
package com.example.roguelite.client;

import com.example.roguelite.network.S2CSyncPlayerStatsPayload;

/**
 * Клиентский кэш последних присланных сервером статов. Сервер шлёт их только во время забега,
 * поэтому наличие кэша и означает активный забег.
 */
public final class ClientStatsData {

    /** Null until the first sync after a clear. */
    private static volatile S2CSyncPlayerStatsPayload current;

    private ClientStatsData() {}

    public static void update(S2CSyncPlayerStatsPayload stats) { current = stats; }

    public static void clear() { current = null; }

    /**
     * Returns null outside a run, so callers check isInRun or null first.
     */
    public static S2CSyncPlayerStatsPayload get() { return current; }

    public static boolean isInRun() { return current != null; }
}
