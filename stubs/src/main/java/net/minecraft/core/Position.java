// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
