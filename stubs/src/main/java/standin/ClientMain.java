// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityHits;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * The single-player client: loads the mods as a client, starts the integrated server on a world
 * folder (--world DIR, default run/world), joins one player (--name NAME, default Player) whose client
 * shows a language (--lang CODE, default en_us), ticks 20 times a second (server, then client) and
 * reads console lines from stdin: /COMMAND (as the player), op [NAME], deop [NAME], click X Y,
 * key NAME|CODE, hold KEY, release KEY, complete /PARTIAL (prints the command suggestions),
 * screenshot FILE, wait N (ticks), the player's hands (walk X Z, look [X Y Z], attack, use [X Y Z],
 * release, place X Y Z, break X Y Z, drop, respawn), join NAME, as NAME LINE, quit (saves and exits;
 * end of input does the same unless -Droguelite.autoshot=true). Prints chat, action bar, titles and
 * each screen that opens.
 */
public final class ClientMain {
    private static final String EOF = "\u0000eof";
    /** How far the player reaches: entities, block faces, and how far "look" finds a mob. */
    private static final double ENTITY_REACH = 3.0, BLOCK_REACH = 4.5, LOOK_RANGE = 64.0;
    public final MinecraftServer server;
    public final ServerPlayer player;
    private final Consumer<String> out;
    private int waitTicks;
    /** The walks under way, by player: each goes on while later lines are read, as a held key would. */
    private final Map<ServerPlayer, Walk> walks = new LinkedHashMap<>();
    private final String language;

    /** A walk toward (x, z): where the player was 10 ticks ago, to tell a blocked walk. */
    private static final class Walk {
        final ServerPlayer player;
        final double x, z;
        final Level level;
        Vec3 last, prev;
        int ticks;

        Walk(ServerPlayer player, double x, double z) {
            this.player = player;
            this.x = x;
            this.z = z;
            this.level = player.level();
            this.last = player.position();
            this.prev = last;
        }
    }

    private ClientMain(MinecraftServer server, ServerPlayer player, String language, Consumer<String> out) {
        this.server = server;
        this.player = player;
        this.language = language;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        Path world = Path.of("run", "world");
        String name = "Player";
        String lang = "en_us";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--world" -> world = Path.of(args[i + 1]);
                case "--name" -> name = args[i + 1];
                case "--lang" -> lang = args[i + 1];
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        start(world, name, lang, System.out::println).run();
    }

    /**
     * Loads the mods as a client, starts the integrated server on the world and joins the player, its client in the
     * language (e.g. en_us, fr_fr); output lines go to out.
     */
    public static ClientMain start(Path world, String name, String language, Consumer<String> out) throws IOException {
        Files.createDirectories(world);
        Loader.load(Dist.CLIENT);
        ServerGamePacketListenerImpl.console = out;
        MinecraftServer server = new MinecraftServer(world);
        ServerPlayer player = newPlayer(server, name);
        NetworkRegistry.localServerPlayer = () -> player;
        // a joined player's client names its player
        Minecraft.onScreenChange = s -> {
            Minecraft mc = Minecraft.getInstance();
            String who = mc == Minecraft.clients().getFirst() ? "" : " " + mc.player.getScoreboardName();
            out.accept(s == null ? "[screen" + who + "] closed"
                    : "[screen" + who + "] " + s.getClass().getSimpleName() + " \"" + s.getTitle().getString() + "\"");
        };
        Minecraft.init(server, player).setLanguage(language);
        server.getPlayerList().placeNewPlayer(player);
        out.accept("[console] " + name + " joined the world in " + world.toAbsolutePath());
        return new ClientMain(server, player, language, out);
    }

    /** A player at the overworld spawn, standing on a stone floor (the stand-in's only terrain). */
    static ServerPlayer newPlayer(MinecraftServer server, String name) {
        ServerLevel level = server.overworld();
        BlockPos spawn = level.getSharedSpawnPos();
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                BlockPos p = spawn.offset(x, -1, z);
                if (level.getBlockState(p).isAir()) {
                    level.setBlock(p, Blocks.STONE.defaultBlockState(), 2);
                }
            }
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer p = new ServerPlayer(server, level, id, name);
        p.connection = new ServerGamePacketListenerImpl(server, p);
        p.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        return p;
    }

    private void run() throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) {
                    lines.add(l);
                }
            } catch (Exception ignored) {
                // input closed
            }
            lines.add(EOF);
        }, "console");
        reader.setDaemon(true);
        reader.start();
        Minecraft mc = Minecraft.getInstance();
        boolean autoshot = Boolean.getBoolean("roguelite.autoshot");
        long next = System.nanoTime();
        boolean quit = false;
        while (!quit && mc.isRunning()) {
            tick();
            if (waitTicks > 0) {
                waitTicks--;
            }
            while (waitTicks == 0 && !quit && !lines.isEmpty()) {
                String line = lines.poll();
                if (line.equals(EOF)) {
                    quit = !autoshot;
                } else {
                    try {
                        quit = handle(line);
                    } catch (RuntimeException e) {
                        out.accept("[console] " + line + ": " + e);
                    }
                }
            }
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            } else {
                next = System.nanoTime();
            }
        }
        stop();
    }

    /** One tick: the integrated server (unless a pausing screen is open), then the client and its frame. */
    public void tick() {
        Minecraft mc = Minecraft.getInstance();
        walks.values().removeIf(this::steer);
        try {
            if (!mc.isPaused()) {
                server.tick();
            }
        } catch (RuntimeException | Error e) {
            report("server tick", e);
        }
        for (Minecraft client : Minecraft.clients()) {
            try {
                client.runAs(() -> {
                    client.tick();
                    client.render();
                });
            } catch (RuntimeException | Error e) {
                report("client tick", e);
            }
        }
    }

    /** Saves the world and stops the server. */
    public void stop() {
        server.stop();
        out.accept("[console] saved " + server.getWorldPath().toAbsolutePath());
    }

    private void report(String where, Throwable e) {
        out.accept("[console] error in " + where + ": " + e);
        e.printStackTrace();
    }

    /** Console lines as typed, without the real-time pace: "wait N" runs its N ticks at once. */
    public void type(String... lines) {
        for (String line : lines) {
            handle(line);
            for (; waitTicks > 0; waitTicks--) {
                tick();
            }
        }
    }

    /** One console line of the local player; true to quit. */
    private boolean handle(String typed) {
        return handle(player, typed);
    }

    /** One console line, the player's actions done by the given player; true to quit. */
    private boolean handle(ServerPlayer actor, String typed) {
        Minecraft mc = Minecraft.getInstance();
        String line = typed.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return false;
        }
        if (line.startsWith("/")) {
            command(actor, line);
            return false;
        }
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1].trim() : "";
        String[] a = rest.split("\\s+");
        switch (w[0].toLowerCase(Locale.ROOT)) {
            case "quit" -> {
                return true;
            }
            case "wait" -> waitTicks = Integer.parseInt(rest);
            case "op", "deop" -> {
                ServerPlayer p = rest.isEmpty() ? actor : named(rest);
                if (w[0].equalsIgnoreCase("op")) {
                    server.ops.add(p.getUUID());
                } else {
                    server.ops.remove(p.getUUID());
                }
                out.accept("[console] " + p.getScoreboardName() + (w[0].equalsIgnoreCase("op") ? " is" : " is no longer")
                        + " an operator");
            }
            case "join" -> {
                ServerPlayer p = newPlayer(server, rest);
                Minecraft client = Minecraft.join(server, p);
                client.runAs(() -> client.setLanguage(language));
                server.getPlayerList().placeNewPlayer(p);
                out.accept("[console] " + rest + " joined");
            }
            case "as" -> {
                String[] r = rest.split("\\s+", 2);
                ServerPlayer p = named(r[0]);
                Minecraft client = Minecraft.clients().stream().filter(c -> c.player.getUUID().equals(p.getUUID())).findFirst().orElseThrow();
                return client.runAs(() -> handle(p, r[1]));
            }
            case "click" -> {
                if (!mc.click(Double.parseDouble(a[0]), Double.parseDouble(a[1]), 0)) {
                    out.accept("[console] click " + rest + ": nothing there" + (mc.screen == null ? " (no screen open)" : ""));
                }
            }
            case "walk" -> walks.put(actor, new Walk(actor, Double.parseDouble(a[0]), Double.parseDouble(a[1])));
            case "look" -> {
                if (rest.isEmpty()) {
                    Entity e = nearestMob(actor, LOOK_RANGE, true);
                    if (e == null) {
                        out.accept("[console] look: nothing alive in sight");
                    } else {
                        lookAt(actor, e.getBoundingBox().getCenter());
                        out.accept(String.format(Locale.ROOT, "[console] looking at %s at %.1f %.1f %.1f", e.getName().getString(),
                                e.getX(), e.getY(), e.getZ()));
                    }
                } else {
                    lookAt(actor, new Vec3(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(a[2])));
                }
            }
            case "attack" -> attack(actor);
            case "use" -> {
                if (rest.isEmpty()) {
                    actor.gameMode.useItem(actor.getMainHandItem(), InteractionHand.MAIN_HAND);
                } else {
                    BlockPos pos = blockPos(a);
                    clickBlock(actor, "use " + rest, pos, faceToward(actor, pos));
                }
            }
            case "place" -> {
                BlockPos pos = blockPos(a);
                for (Direction d : Direction.values()) {
                    BlockPos n = pos.offset(d.getStepX(), d.getStepY(), d.getStepZ());
                    if (!actor.level().getBlockState(n).isAir()) {
                        clickBlock(actor, "place " + rest, n, d.getOpposite());
                        return false;
                    }
                }
                out.accept("[console] place " + rest + ": no block beside it to place against");
            }
            case "break" -> {
                BlockPos pos = blockPos(a);
                if (aim(actor, pos, faceToward(actor, pos)) == null) {
                    out.accept("[console] break " + rest + ": out of reach");
                } else if (!actor.gameMode.destroyBlock(pos)) {
                    out.accept("[console] break " + rest + ": not broken");
                }
            }
            case "drop" -> {
                ItemEntity e = actor.drop();
                if (e != null) {
                    out.accept("[console] dropped " + e.getItem());
                }
            }
            case "respawn" -> {
                if (!(mc.screen instanceof DeathScreen s)) {
                    out.accept("[console] respawn: no death screen");
                } else {
                    mc.click(s.width / 2.0, s.height / 4.0 + 80, 0);
                }
            }
            case "key" -> mc.pressKey(keyCode(rest));
            case "hold" -> mc.keyPress(keyCode(rest), 1);
            case "release" -> {
                if (rest.isEmpty()) {
                    actor.releaseUsingItem();
                } else {
                    mc.keyPress(keyCode(rest), 0);
                }
            }
            case "complete" -> {
                // the chat box's tab completion: the typed text as it is, a trailing space included
                String partial = typed.stripLeading().substring(w[0].length()).stripLeading();
                List<String> found = server.getCommands().getDispatcher().getCompletionSuggestions(
                        partial.startsWith("/") ? partial.substring(1) : partial, actor.createCommandSourceStack()).join().getList();
                out.accept("[suggestions] " + (found.isEmpty() ? "(none)" : String.join(" ", found)));
            }
            case "screenshot" -> {
                File f = new File(rest).getAbsoluteFile();
                Screenshot.grab(f, mc.getMainRenderTarget());
                out.accept("[console] screenshot " + f);
            }
            default -> out.accept("[console] unknown: " + line + " (try /COMMAND, op, deop, click X Y, key NAME, hold KEY,"
                    + " release [KEY], complete /PARTIAL, screenshot FILE, wait N, walk X Z, look [X Y Z], attack, use [X Y Z],"
                    + " place X Y Z, break X Y Z, drop, respawn, join NAME, as NAME LINE, quit)");
        }
        return false;
    }

    /**
     * The player's attack, as its client aims it: the entity under the crosshair within reach, else the nearest
     * living non-player within reach, turned to first.
     */
    private void attack(ServerPlayer p) {
        Vec3 eye = p.getEyePosition(), end = eye.add(p.getLookAngle().scale(ENTITY_REACH));
        BlockHitResult wall = EntityHits.firstBlockHit(p.level(), p, eye, end);
        EntityHitResult aimed = EntityHits.firstEntityHit(p, eye, wall != null ? wall.getLocation() : end,
                e -> e.isPickable() && e.isAlive() && !e.isSpectator());
        Entity target = aimed != null ? aimed.getEntity() : nearestMob(p, ENTITY_REACH, false);
        if (target == null) {
            out.accept("[console] attack: nothing in reach");
            return;
        }
        lookAt(p, target.getBoundingBox().getCenter());
        p.attack(target);
        out.accept(target instanceof LivingEntity l
                ? String.format(Locale.ROOT, "[console] attack %s: %.1f/%.1f HP", l.getName().getString(), l.getHealth(), l.getMaxHealth())
                : "[console] attack " + target.getName().getString());
    }

    /** The nearest living non-player entity whose box lies within range of the player's eyes (and in its sight). */
    private static Entity nearestMob(ServerPlayer p, double range, boolean seen) {
        Vec3 eye = p.getEyePosition();
        Entity best = null;
        double bestD = range * range;
        for (LivingEntity e : p.level().getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(range),
                e -> e.isAlive() && !(e instanceof Player) && (!seen || p.hasLineOfSight(e)))) {
            AABB b = e.getBoundingBox();
            double d = eye.distanceToSqr(Mth.clamp(eye.x, b.minX, b.maxX), Mth.clamp(eye.y, b.minY, b.maxY), Mth.clamp(eye.z, b.minZ, b.maxZ));
            if (d <= bestD) {
                bestD = d;
                best = e;
            }
        }
        return best;
    }

    /** A right-click on the face of a block within reach, through the player's game mode. */
    private void clickBlock(ServerPlayer p, String line, BlockPos pos, Direction face) {
        BlockHitResult hit = aim(p, pos, face);
        if (hit == null) {
            out.accept("[console] " + line + ": out of reach");
        } else {
            out.accept("[console] " + line + ": " + p.gameMode.useItemOn(p.getMainHandItem(), InteractionHand.MAIN_HAND, hit));
        }
    }

    /** Turns the player to the centre of the block's face; null when that is beyond the block reach. */
    private static BlockHitResult aim(ServerPlayer p, BlockPos pos, Direction face) {
        Vec3 at = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        if (at.distanceTo(p.getEyePosition()) > BLOCK_REACH) {
            return null;
        }
        lookAt(p, at);
        return new BlockHitResult(at, face, pos, false);
    }

    /** The face of the block turned toward the player's eyes. */
    private static Direction faceToward(ServerPlayer p, BlockPos pos) {
        Vec3 d = p.getEyePosition().subtract(Vec3.atCenterOf(pos));
        if (Math.abs(d.y) >= Math.abs(d.x) && Math.abs(d.y) >= Math.abs(d.z)) {
            return d.y > 0 ? Direction.UP : Direction.DOWN;
        }
        return Math.abs(d.x) >= Math.abs(d.z) ? (d.x > 0 ? Direction.EAST : Direction.WEST) : (d.z > 0 ? Direction.SOUTH : Direction.NORTH);
    }

    private static BlockPos blockPos(String[] a) {
        return new BlockPos(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
    }

    /**
     * The walking player's client input for the coming tick: turned toward the walk's point with "forward" held,
     * until it is within 0.3 blocks (arrived), has moved less than 0.1 blocks in 10 ticks (blocked), or has died,
     * left the level or been teleported; true when the walk ends.
     */
    private boolean steer(Walk walk) {
        ServerPlayer p = walk.player;
        double dx = walk.x - p.getX(), dz = walk.z - p.getZ();
        String end = null;
        if (p.isRemoved() || p.isDeadOrDying() || p.level() != walk.level || p.position().distanceTo(walk.prev) > 4) {
            end = "stopped";
        } else if (dx * dx + dz * dz < 0.09) {
            end = "arrived";
        } else if (++walk.ticks % 10 == 0) {
            if (p.position().distanceTo(walk.last) < 0.1) {
                end = "blocked";
            }
            walk.last = p.position();
        }
        walk.prev = p.position();
        if (end != null) {
            p.setZza(0);
            out.accept(String.format(Locale.ROOT, "[console] %s walk %s at %.1f %.1f %.1f", p.getScoreboardName(), end, p.getX(), p.getY(), p.getZ()));
            return true;
        }
        p.setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        p.setZza(1.0F);
        return false;
    }

    /** Turns the player's eyes to the point, as its client's mouse would. */
    private static void lookAt(ServerPlayer p, Vec3 at) {
        Vec3 d = at.subtract(p.getEyePosition());
        p.setYRot((float) Math.toDegrees(Math.atan2(d.z, d.x)) - 90.0F);
        p.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
        p.setYHeadRot(p.getYRot());
    }

    private ServerPlayer named(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return p;
    }

    private void command(ServerPlayer p, String cmd) {
        server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), cmd.startsWith("/") ? cmd.substring(1) : cmd);
    }

    /** A GLFW key code from a number or a key name (A-Z, 0-9, ESCAPE, ENTER, TAB, SPACE, arrows, F1-F12, KP_0-KP_9). */
    static int keyCode(String s) {
        String k = s.toUpperCase(Locale.ROOT);
        if (k.matches("\\d{2,}")) {
            return Integer.parseInt(k);
        }
        if (k.length() == 1 && Character.isLetterOrDigit(k.charAt(0))) {
            return k.charAt(0);
        }
        if (k.matches("F\\d{1,2}")) {
            return 289 + Integer.parseInt(k.substring(1));
        }
        if (k.matches("KP_\\d")) {
            return 320 + (k.charAt(3) - '0');
        }
        return switch (k) {
            case "SPACE" -> 32;
            case "ESCAPE", "ESC" -> 256;
            case "ENTER" -> 257;
            case "TAB" -> 258;
            case "BACKSPACE" -> 259;
            case "RIGHT" -> 262;
            case "LEFT" -> 263;
            case "DOWN" -> 264;
            case "UP" -> 265;
            default -> throw new IllegalArgumentException("unknown key " + s);
        };
    }
}
