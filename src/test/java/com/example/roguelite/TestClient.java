/*
 * Wraps one ClientMain started on a world folder and collects every line it prints, so that type
 * can return just the lines one batch of console input produced. Tests create one per world folder
 * and must stop its client themselves.
 */
package com.example.roguelite;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import standin.ClientMain;

/** The single-player start, as README's console runs it, with its output lines kept for the tests. */
final class TestClient {
    /**
     * Grows for the client's whole life; type slices it by size.
     */
    final List<String> out = new ArrayList<>();
    final ClientMain client;

    TestClient(Path world) {
        try {
            client = ClientMain.start(world, "Player", "en_us", out::add);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Lets the choice screens' 400 ms guard against stray clicks pass, as a player's eye does. */
    static void look() {
        try {
            Thread.sleep(450);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /** Starts a run, picks the Swordsman and lets the floor intro spawn floor 1's mobs. */
    void enterFloor() {
        type("/roguelite_start", "wait 60", "click 152 131", "wait 100");
    }

    /** Types console lines and returns what they printed. */
    List<String> type(String... lines) {
        int from = out.size();
        client.type(lines);
        // Copied so that later output does not change the returned list.
        return new ArrayList<>(out.subList(from, out.size()));
    }
}
