package com.example.roguelite.dungeon;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * The shared dungeon dimension {@code roguelite:dungeon}.
 */
public final class DungeonDimension {

    public static final ResourceKey<Level> KEY = ResourceKey.create(
            Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("roguelite", "dungeon"));

    /** Test-only override, used when the server has no level for {@link #KEY}. */
    private static ServerLevel testOverride;

    private DungeonDimension() {
    }

    public static void setTestOverride(ServerLevel level) {
        testOverride = level;
    }

    /**
     * Returns the registered dungeon level or, if the server has none, the test override. Can be
     * null when neither exists.
     */
    public static ServerLevel get(MinecraftServer server) {
        ServerLevel level = server.getLevel(KEY);
        return level != null ? level : testOverride;
    }

    public static boolean is(Level level) {
        // Compares dimension keys only, so a test override level keyed to another dimension fails
        // this check but still passes isRunLevel.
        return level.dimension() == KEY;
    }

    /** True if {@code level} is the very level returned by {@link #get}. */
    public static boolean isRunLevel(Level level) {
        // Identity check against get(), so it also holds for the test override level.
        return level instanceof ServerLevel sl && sl == get(sl.getServer());
    }
}
