// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** What the camera can see: here every box within the view distance. */
public class Frustum {
    private final Vec3 camera;
    private final double maxDist;

    public Frustum(Vec3 camera, double maxDist) { this.camera = camera; this.maxDist = maxDist; }

    /**
     * Direction is ignored: boxes behind the camera count as visible, unlike Minecraft's plane
     * test.
     */
    public boolean isVisible(AABB box) {
        double dx = Math.max(0, Math.max(box.minX - camera.x, camera.x - box.maxX));
        double dy = Math.max(0, Math.max(box.minY - camera.y, camera.y - box.maxY));
        double dz = Math.max(0, Math.max(box.minZ - camera.z, camera.z - box.maxZ));
        return dx * dx + dy * dy + dz * dz <= maxDist * maxDist;
    }
}
