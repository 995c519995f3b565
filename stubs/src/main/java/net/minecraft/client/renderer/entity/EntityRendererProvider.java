// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer is built with: the model layers to bake. */
    class Context {
        /**
         * The only field; Minecraft's Context also holds the dispatcher, item renderer, resource
         * manager and font.
         */
        private final EntityModelSet models;
        public Context(EntityModelSet models) { this.models = models; }
        public ModelPart bakeLayer(ModelLayerLocation loc) { return models.bakeLayer(loc); }
        public EntityModelSet getModelSet() { return models; }
    }
}
