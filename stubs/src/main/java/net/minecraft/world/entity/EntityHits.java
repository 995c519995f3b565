// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.entity;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Stand-in helper: segment tests against block collision boxes and entity boxes. */
public final class EntityHits {
    private EntityHits() {}

    /** Entry fraction (0..1) of the segment into the box and the axis crossed (-1: starts inside), or null. */
    static double[] clip(AABB b, Vec3 from, Vec3 to) {
        double[] o = {from.x, from.y, from.z}, d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] lo = {b.minX, b.minY, b.minZ}, hi = {b.maxX, b.maxY, b.maxZ};
        double tmin = 0, tmax = 1;
        int axis = -1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) {
                if (o[i] < lo[i] || o[i] > hi[i]) return null;
                continue;
            }
            double t1 = (lo[i] - o[i]) / d[i], t2 = (hi[i] - o[i]) / d[i];
            if (t1 > t2) { double t = t1; t1 = t2; t2 = t; }
            if (t1 > tmin) { tmin = t1; axis = i; }
            tmax = Math.min(tmax, t2);
            if (tmin > tmax) return null;
        }
        return new double[] {tmin, axis};
    }

    /** First block collision box crossed by the segment, or null. */
    public static BlockHitResult firstBlockHit(Level level, Entity entity, Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        // Splits the segment into pieces of at most two blocks and tests each piece against
        // collision boxes, unlike Minecraft's level clip, which steps through the blocks the ray
        // passes.
        int pieces = Math.max(1, (int) Math.ceil(delta.length() / 2.0));
        for (int p = 0; p < pieces; p++) {
            Vec3 a = from.add(delta.scale(p / (double) pieces)), b = from.add(delta.scale((p + 1) / (double) pieces));
            double best = 2;
            int bestAxis = -1;
            for (AABB box : level.collisionBoxes(entity, new AABB(a, b).inflate(1.0E-4))) {
                double[] c = clip(box, a, b);
                if (c != null && c[0] < best) { best = c[0]; bestAxis = (int) c[1]; }
            }
            if (best <= 1) {
                Vec3 seg = b.subtract(a);
                Vec3 hit = a.add(seg.scale(best));
                if (bestAxis < 0) bestAxis = Math.abs(seg.x) >= Math.abs(seg.y) && Math.abs(seg.x) >= Math.abs(seg.z) ? 0 : Math.abs(seg.y) >= Math.abs(seg.z) ? 1 : 2;
                double s = bestAxis == 0 ? seg.x : bestAxis == 1 ? seg.y : seg.z;
                Direction face = bestAxis == 0 ? (s > 0 ? Direction.WEST : Direction.EAST)
                        : bestAxis == 1 ? (s > 0 ? Direction.DOWN : Direction.UP) : (s > 0 ? Direction.NORTH : Direction.SOUTH);
                Vec3 in = hit.add(seg.normalize().scale(1.0E-3));
                return new BlockHitResult(hit, face, BlockPos.containing(in.x, in.y, in.z), false);
            }
        }
        return null;
    }

    /** Nearest entity (other than the mover) whose box, grown by 0.3, the segment crosses. */
    public static EntityHitResult firstEntityHit(Entity mover, Vec3 from, Vec3 to, Predicate<Entity> filter) {
        AABB area = mover.getBoundingBox().expandTowards(to.subtract(from)).inflate(1.0);
        Entity best = null;
        double bestT = 2;
        for (Entity e : mover.level().getEntities(mover, area, filter)) {
            double[] c = clip(e.getBoundingBox().inflate(0.3), from, to);
            if (c != null && c[0] < bestT) { bestT = c[0]; best = e; }
        }
        return best == null ? null : new EntityHitResult(best, from.add(to.subtract(from).scale(bestT)));
    }
}
