// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext of(Entity entity) { return new EntityCollisionContext(entity); }
    static CollisionContext empty() { return EntityCollisionContext.EMPTY; }
}
