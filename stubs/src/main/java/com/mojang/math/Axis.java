// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis: angle in radians (or degrees) to a quaternion. */
@FunctionalInterface
public interface Axis {
    Axis XP = r -> new Quaternionf().rotationX(r);
    Axis YP = r -> new Quaternionf().rotationY(r);
    Axis ZP = r -> new Quaternionf().rotationZ(r);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}
