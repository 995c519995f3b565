// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

/** The built-in skin a player without a custom one gets, chosen from the UUID. */
public final class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private DefaultPlayerSkin() {}

    public static PlayerSkin get(UUID uuid) {
        int h = Math.floorMod(uuid.hashCode(), NAMES.length * 2);
        // Parity picks the model here; Minecraft lists nine slim skins, then nine wide ones, so
        // skins can differ.
        PlayerSkin.Model model = h % 2 == 0 ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE;
        String path = "textures/entity/player/" + (model == PlayerSkin.Model.SLIM ? "slim/" : "wide/") + NAMES[h / 2] + ".png";
        return new PlayerSkin(ResourceLocation.fromNamespaceAndPath("minecraft", path), model);
    }
}
