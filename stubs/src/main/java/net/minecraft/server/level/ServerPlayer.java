// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** A player on the server: connection, game mode, messages, teleports, which entities and boss bars it sees. */
public class ServerPlayer extends Player {
    /**
     * One fixed range for every entity here, unlike the game, which tracks through the chunk map
     * with a range per entity type capped by view distance.
     */
    private static final double TRACKING_RANGE = 64.0;
    public ServerGamePacketListenerImpl connection;
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private ClientInformation clientInformation = ClientInformation.createDefault();
    private final Set<Entity> seenEntities = new LinkedHashSet<>();
    /** The boss bars the player is added to, in that order (kept by ServerBossEvent). */
    final Set<ServerBossEvent> bossEvents = new LinkedHashSet<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public ClientInformation clientInformation() { return clientInformation; }
    /** The boss bars shown to the player, as its client's HUD draws them. */
    public Set<ServerBossEvent> bossEvents() { return Collections.unmodifiableSet(bossEvents); }
    /** The client's options, as its client sends them. */
    public void updateOptions(ClientInformation information) { clientInformation = information; }

    public boolean setGameMode(GameType type) { return gameMode.changeGameModeForPlayer(type); }
    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    public void setExperienceLevels(int levels) { experienceLevel = levels; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, serverLevel(), this, server.getProfilePermissions(this), this::sendSystemMessage);
    }

    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    /** Chat, or the action bar when overlay is true. */
    public void sendSystemMessage(Component message, boolean overlay) {
        if (connection != null) connection.systemMessage(message, overlay);
    }

    public void displayClientMessage(Component message, boolean overlay) { sendSystemMessage(message, overlay); }

    /** Moves the same player object, into another level if need be. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            stopSeeingAll();
            serverLevel().removeEntityNow(this);
            setLevel(level);
            moveTo(x, y, z, yRot, xRot);
            level.addFreshEntity(this);
        } else {
            moveTo(x, y, z, yRot, xRot);
        }
        setDeltaMovement(Vec3.ZERO);
        fallDistance = 0;
        setYHeadRot(yRot);
    }

    @Override
    public void teleportTo(double x, double y, double z) {
        super.teleportTo(x, y, z);
        fallDistance = 0;
    }

    /**
     * A player's motion comes from its client: one with a client walks, falls and is pushed through the same
     * move as any entity, its input (zza, yRot) set by that client; a game-test mock player has none and moves
     * only when teleported.
     */
    @Override protected boolean canMove() { return connection != null && !connection.isMock(); }

    @Override
    public void tick() {
        super.tick();
        if (!isRemoved()) updateSeenEntities();
    }

    /** An entity within 64 blocks in the player's level is seen; leaving that range (or being removed) ends it. */
    private void updateSeenEntities() {
        double r2 = TRACKING_RANGE * TRACKING_RANGE;
        List<Entity> gone = new ArrayList<>();
        for (Entity e : seenEntities) if (e.isRemoved() || e.level() != level() || e.distanceToSqr(this) > r2) gone.add(e);
        for (Entity e : gone) {
            seenEntities.remove(e);
            e.stopSeenByPlayer(this);
        }
        for (Entity e : level().getEntities(this, getBoundingBox().inflate(TRACKING_RANGE), e -> e.distanceToSqr(this) <= r2)) {
            if (seenEntities.add(e)) e.startSeenByPlayer(this);
        }
    }

    /** Ends every "seen" (teleport to another level, logout). */
    public void stopSeeingAll() {
        List<Entity> all = new ArrayList<>(seenEntities);
        seenEntities.clear();
        for (Entity e : all) e.stopSeenByPlayer(this);
    }

    /** Stand-in respawn of the same object: full health at the overworld spawn, then PlayerRespawnEvent. */
    public void respawn() {
        // The game instead builds a new ServerPlayer and copies data across, so code holding the
        // old object sees a different player there, and it may spawn the player at a bed or
        // respawn anchor rather than always the overworld spawn.
        dead = false;
        deathTime = 0;
        removeAllEffects();
        clearFire();
        setHealth(getMaxHealth());
        BlockPos spawn = server.overworld().getSharedSpawnPos();
        teleportTo(server.overworld(), spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(this));
    }
}
