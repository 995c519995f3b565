// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/** The renderer providers by entity type, their built renderers, and the per-entity render call. */
public class EntityRenderDispatcher {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) { providers.put(type, provider); }

    /** Builds every registered renderer (each provider runs once). */
    public void bake(EntityRendererProvider.Context context) {
        renderers.clear();
        providers.forEach((type, p) -> renderers.put(type, p.create(context)));
    }

    /** Runs the entity's renderer if it has one and the camera sees it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void render(Entity entity, Vec3 cam, Frustum frustum, float partialTick, PoseStack pose, MultiBufferSource buffers) {
        EntityRenderer r = renderers.get(entity.getType());
        if (r == null || !r.shouldRender(entity, frustum, cam.x, cam.y, cam.z)) return;
        Vec3 p = entity.getPosition(partialTick);
        pose.pushPose();
        pose.translate(p.x - cam.x, p.y - cam.y, p.z - cam.z);
        // Minecraft also applies the renderer's render offset and draws the shadow and flames
        // around this call; this stub does neither.
        r.render(entity, Mth.lerp(partialTick, entity.yRotO, entity.getYRot()), partialTick, pose, buffers,
                r.getPackedLightCoords(entity, partialTick));
        pose.popPose();
    }
}
