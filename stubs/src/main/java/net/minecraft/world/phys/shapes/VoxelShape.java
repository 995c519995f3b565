// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A block shape: a list of boxes in block-local coordinates (0..1). */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape");
        AABB b = boxes.get(0);
        for (AABB o : boxes) b = b.minmax(o);
        return b;
    }

    /** Nearest hit of the segment from..to on this shape placed at pos, or null. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        double[] o = {from.x, from.y, from.z}, d = {to.x - from.x, to.y - from.y, to.z - from.z};
        Direction[] lowFace = {Direction.WEST, Direction.DOWN, Direction.NORTH}, highFace = {Direction.EAST, Direction.UP, Direction.SOUTH};
        BlockHitResult best = null;
        double bestT = Double.MAX_VALUE;
        for (AABB b : boxes) {
            double[] lo = {b.minX + pos.getX(), b.minY + pos.getY(), b.minZ + pos.getZ()};
            double[] hi = {b.maxX + pos.getX(), b.maxY + pos.getY(), b.maxZ + pos.getZ()};
            double tMin = 0, tMax = 1;
            Direction face = null;
            boolean hit = true;
            for (int i = 0; i < 3 && hit; i++) {
                if (d[i] == 0) { hit = o[i] >= lo[i] && o[i] <= hi[i]; continue; }
                double t1 = (lo[i] - o[i]) / d[i], t2 = (hi[i] - o[i]) / d[i];
                double near = Math.min(t1, t2), far = Math.max(t1, t2);
                if (near > tMin) { tMin = near; face = d[i] > 0 ? lowFace[i] : highFace[i]; }
                tMax = Math.min(tMax, far);
                hit = tMin <= tMax;
            }
            if (hit && tMin < bestT) {
                bestT = tMin;
                Vec3 at = new Vec3(o[0] + d[0] * tMin, o[1] + d[1] * tMin, o[2] + d[2] * tMin);
                // A start inside a box yields the start point facing UP here. Minecraft instead
                // reports a point slightly past the start, facing opposite the segment's nearest
                // axis direction.
                best = new BlockHitResult(at, face == null ? Direction.UP : face, pos, face == null);
            }
        }
        return best;
    }
}
