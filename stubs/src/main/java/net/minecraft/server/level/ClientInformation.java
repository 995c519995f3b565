// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.server.level;

/** Client options the server knows of. */
public record ClientInformation(String language) {
    public static ClientInformation createDefault() { return new ClientInformation("en_us"); }
}
