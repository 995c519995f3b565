// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
