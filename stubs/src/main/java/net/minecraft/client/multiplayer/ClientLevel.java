// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The client's view of a level: reads blocks, entities and time straight from the integrated server's
 * level, with the local server player seen as the client's LocalPlayer.
 */
public class ClientLevel extends Level {
    private final Level source;

    public ClientLevel(Level source) {
        super(source.dimension(), true);
        this.source = source;
    }

    public Level source() { return source; }

    private Entity local(Entity e) {
        Minecraft mc = Minecraft.getInstance();
        return mc != null && mc.player != null && mc.player.source() == e ? mc.player : e;
    }

    @Override public BlockState getBlockState(BlockPos pos) { return source.getBlockState(pos); }
    @Override public long getGameTime() { return source.getGameTime(); }
    @Override public Entity getEntity(int id) { Entity e = source.getEntity(id); return e == null ? null : local(e); }

    @Override
    public List<Player> players() {
        List<Player> out = new ArrayList<>();
        for (Player p : source.players()) out.add((Player) local(p));
        return out;
    }

    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    /** Every entity of the level, the local player included. */
    public Iterable<Entity> entitiesForRendering() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : source.getEntitiesOfClass(Entity.class, null)) out.add(local(e));
        return out;
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : source.getEntities(except, area, filter)) out.add(local(e));
        return out;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        return source.getEntitiesOfClass(type, area, filter);
    }

    /** Client particles go to the particle engine. */
    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        // Goes straight to the engine; the game routes through the level renderer, which drops
        // particles by distance and the particle setting.
        Minecraft.getInstance().particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }
}
