// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

/** The viewpoint: at the entity's eyes, or 4 blocks behind / in front of it in third person. */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot, yRot;
    private final Quaternionf rotation = new Quaternionf();

    public void setup(Entity entity, CameraType type, float partialTick) {
        Vec3 p = entity.getPosition(partialTick);
        Vec3 eye = new Vec3(p.x, p.y + entity.getEyeHeight(), p.z);
        yRot = entity.getYRot() + (type.isMirrored() ? 180 : 0);
        xRot = type.isMirrored() ? -entity.getXRot() : entity.getXRot();
        // Always 4 blocks away; the game's camera moves closer when blocks stand in the way.
        position = type.isFirstPerson() ? eye : eye.subtract(Vec3.directionFromRotation(xRot, yRot).scale(4));
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0);
    }

    public Vec3 getPosition() { return position; }
    public Quaternionf rotation() { return rotation; }
}
