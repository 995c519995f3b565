// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/** The model layer definitions by location (the host's player layers plus what mods register), baked on demand. */
public class EntityModelSet {
    private static final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    static {
        // Only the two player layers are built in here; the game registers every vanilla entity
        // layer.
        roots.put(ModelLayers.PLAYER, LayerDefinition.create(PlayerModel.createMesh(false), 64, 64));
        roots.put(ModelLayers.PLAYER_SLIM, LayerDefinition.create(PlayerModel.createMesh(true), 64, 64));
    }

    public static void register(ModelLayerLocation loc, LayerDefinition def) { roots.put(loc, def); }

    public ModelPart bakeLayer(ModelLayerLocation loc) {
        LayerDefinition def = roots.get(loc);
        if (def == null) throw new IllegalArgumentException("No model for layer " + loc);
        return def.bakeRoot();
    }
}
