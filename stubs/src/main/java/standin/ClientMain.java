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
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * The single-player client: loads the mods as a client, starts the integrated server on a world
 * folder (--world DIR, default run/world), joins one player (--name NAME, default Player) whose client
 * shows a language (--lang CODE, default en_us), ticks 20 times a second (server, then client) and
 * reads console lines from stdin: /COMMAND (as the player), op [NAME], deop [NAME], click X Y,
 * key NAME|CODE, hold KEY, release KEY, complete /PARTIAL (prints the command suggestions),
 * screenshot FILE, wait N (ticks), join NAME, as NAME /COMMAND, quit (saves and exits; end of input
 * does the same unless -Droguelite.autoshot=true). Prints chat, action bar, titles and each screen that opens.
 */
public final class ClientMain {
    private static final String EOF = "\u0000eof";
    public final MinecraftServer server;
    public final ServerPlayer player;
    private final Consumer<String> out;
    private int waitTicks;

    private ClientMain(MinecraftServer server, ServerPlayer player, Consumer<String> out) {
        this.server = server;
        this.player = player;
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
        Minecraft.onScreenChange = s -> out.accept(s == null ? "[screen] closed"
                : "[screen] " + s.getClass().getSimpleName() + " \"" + s.getTitle().getString() + "\"");
        Minecraft.init(server, player).setLanguage(language);
        server.getPlayerList().placeNewPlayer(player);
        out.accept("[console] " + name + " joined the world in " + world.toAbsolutePath());
        return new ClientMain(server, player, out);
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
        try {
            if (!mc.isPaused()) {
                server.tick();
            }
        } catch (RuntimeException | Error e) {
            report("server tick", e);
        }
        try {
            mc.tick();
            mc.render();
        } catch (RuntimeException | Error e) {
            report("client tick", e);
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

    /** One console line; true to quit. */
    private boolean handle(String typed) {
        Minecraft mc = Minecraft.getInstance();
        String line = typed.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return false;
        }
        if (line.startsWith("/")) {
            command(player, line);
            return false;
        }
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1].trim() : "";
        switch (w[0].toLowerCase(Locale.ROOT)) {
            case "quit" -> {
                return true;
            }
            case "wait" -> waitTicks = Integer.parseInt(rest);
            case "op", "deop" -> {
                ServerPlayer p = rest.isEmpty() ? player : named(rest);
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
                server.getPlayerList().placeNewPlayer(p);
                out.accept("[console] " + rest + " joined");
            }
            case "as" -> {
                String[] a = rest.split("\\s+", 2);
                command(named(a[0]), a[1]);
            }
            case "click" -> {
                String[] a = rest.split("\\s+");
                if (!mc.click(Double.parseDouble(a[0]), Double.parseDouble(a[1]), 0)) {
                    out.accept("[console] click " + rest + ": nothing there" + (mc.screen == null ? " (no screen open)" : ""));
                }
            }
            case "key" -> mc.pressKey(keyCode(rest));
            case "hold", "release" -> mc.keyPress(keyCode(rest), w[0].equalsIgnoreCase("hold") ? 1 : 0);
            case "complete" -> {
                // the chat box's tab completion: the typed text as it is, a trailing space included
                String partial = typed.stripLeading().substring(w[0].length()).stripLeading();
                List<String> found = server.getCommands().getDispatcher().getCompletionSuggestions(
                        partial.startsWith("/") ? partial.substring(1) : partial, player.createCommandSourceStack()).join().getList();
                out.accept("[suggestions] " + (found.isEmpty() ? "(none)" : String.join(" ", found)));
            }
            case "screenshot" -> {
                File f = new File(rest).getAbsoluteFile();
                Screenshot.grab(f, mc.getMainRenderTarget());
                out.accept("[console] screenshot " + f);
            }
            default -> out.accept("[console] unknown: " + line
                    + " (try /COMMAND, op, deop, click X Y, key NAME, hold KEY, release KEY, complete /PARTIAL, screenshot FILE,"
                    + " wait N, join NAME, as NAME /COMMAND, quit)");
        }
        return false;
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
