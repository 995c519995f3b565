// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.tutorial.Tutorial;
import net.minecraft.locale.Language;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;
import standin.Loader;

/**
 * A client. The first one started plays on the integrated server; each player joining it (co-op) gets a client of
 * its own, and getInstance() is the client running now (see {@link #runAs}). A client mirrors its joined server player
 * (LocalPlayer) and its level (ClientLevel, read-through). tick() runs queued tasks and the client tick
 * events; render() draws one frame (no 3D: entity renderers and level-stage events run but draw nothing;
 * HUD and screen are drawn into a java.awt image of 854x480, GUI scale 2). The death screen shows while
 * the player is dead and no other screen is open; keys 1-9 with no screen open choose the held hotbar slot.
 */
public class Minecraft {
    private static Minecraft instance;
    /** Every client started, the first one first. */
    private static final List<Minecraft> CLIENTS = new ArrayList<>();
    /** Told of every screen change (null when closed). */
    public static Consumer<Screen> onScreenChange = s -> {};

    public final Font font = new Font();
    public final Options options = new Options();
    public final Gui gui;
    public final File gameDirectory;
    public final ParticleEngine particleEngine = new ParticleEngine();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public MultiPlayerGameMode gameMode;
    private final Window window = new Window(854, 480, 2);
    private final RenderTarget mainTarget = new RenderTarget(854, 480);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderers = new EntityRenderDispatcher();
    private final SoundManager soundManager = new SoundManager();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final Tutorial tutorial = new Tutorial(options);
    private final Camera camera = new Camera();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private MinecraftServer server;
    private ClientPacketListener connection;
    private ServerPlayer joined;
    private volatile boolean running = true;
    private float partialTick;
    private double mouseX, mouseY;

    private Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.gui = new Gui(this);
        entityRenderers.bake(new EntityRendererProvider.Context(new EntityModelSet()));
        GLFW.glfwSetCursorPosCallback(window.getWindow(),
                (handle, x, y) -> moveMouse(x / window.getGuiScale(), y / window.getGuiScale()));
    }

    public static Minecraft getInstance() { return instance; }

    /**
     * Starts the client (after the mod-bus client events), or takes the first one again without the others,
     * and joins the integrated server as the given player; the game directory is the world folder's parent.
     */
    public static Minecraft init(MinecraftServer server, ServerPlayer player) {
        if (instance == null) instance = start(server);
        CLIENTS.retainAll(List.of(instance));
        instance.joinWorld(server, player);
        return instance;
    }

    /** Starts another client, for a player joining the integrated server (co-op). */
    public static Minecraft join(MinecraftServer server, ServerPlayer player) {
        Minecraft mc = start(server);
        mc.runAs(() -> mc.joinWorld(server, player));
        return mc;
    }

    private static Minecraft start(MinecraftServer server) {
        Path parent = server.getWorldPath().toAbsolutePath().getParent();
        Minecraft mc = new Minecraft(parent == null ? new File(".") : parent.toFile());
        CLIENTS.add(mc);
        return mc;
    }

    /** Every client started, the first one first. */
    public static List<Minecraft> clients() { return CLIENTS; }

    /** Runs the task as this client: getInstance() returns it meanwhile. */
    public <T> T runAs(java.util.function.Supplier<T> task) {
        Minecraft outer = instance;
        instance = this;
        try {
            return task.get();
        } finally {
            instance = outer;
        }
    }

    public void runAs(Runnable task) {
        runAs(() -> {
            task.run();
            return null;
        });
    }

    public void joinWorld(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.joined = player;
        this.connection = new ClientPacketListener(server, player);
        this.gameMode = new MultiPlayerGameMode(this);
        setScreen(null);
        player.connection.client = new ServerGamePacketListenerImpl.Client() {
            @Override
            public void payload(CustomPacketPayload payload) {
                NetworkRegistry.handleClientbound(payload, Minecraft.this.player, Minecraft.this::execute);
            }

            @Override
            public void text(String kind, Component text) {
                execute(() -> {
                    switch (kind) {
                        case "chat" -> gui.getChat().addMessage(text);
                        case "actionbar" -> gui.setOverlayMessage(text, false);
                        case "title" -> gui.setTitle(text);
                        default -> gui.setSubtitle(text);
                    }
                });
            }
        };
        followServer();
    }

    /** Mirrors the joined server player (the current object for its UUID) and its level. */
    private void followServer() {
        if (server == null) return;
        UUID id = joined.getUUID();
        ServerPlayer sp = server.getPlayerList().getPlayer(id);
        if (sp == null) sp = joined;
        if (level == null || level.source() != sp.level()) {
            level = new ClientLevel(sp.level());
            particleEngine.setLevel(level);
            if (player != null) player.setLevel(level);
        }
        if (player == null || player.source() != sp) player = new LocalPlayer(level, sp);
        player.syncFromServer();
    }

    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null && old != next) old.removed();
        // Closing with null opens nothing here; the game's setScreen(null) puts up the death
        // screen while the player is dead and the title screen when no level is loaded.
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (old != next) onScreenChange.accept(next);
    }

    /** Selects the language (its lang files, en_us for a missing key) and sends it to the server in the client's options. */
    public void setLanguage(String code) {
        Map<String, String> chosen = Loader.language(code), english = Loader.language("en_us");
        Language.inject(key -> chosen.getOrDefault(key, english.get(key)));
        joined.updateOptions(new ClientInformation(code));
    }

    /** Runs the task at the start of the next client tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void tick() {
        // Queued tasks always wait for the next tick; the game's execute runs a task at once when
        // it is called on the client thread outside another task.
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        followServer();
        boolean dead = player != null && player.isDeadOrDying();
        // Every death opens the death screen here, while the game respawns the player at once,
        // with no screen, when immediate respawn is on.
        if (dead && screen == null) setScreen(new DeathScreen());
        else if (!dead && screen instanceof DeathScreen) setScreen(null);
        if (screen != null) screen.tick();
        gui.tick();
        if (!isPaused()) particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Draws one frame into the main render target and returns its image. */
    public BufferedImage render() {
        BufferedImage img = mainTarget.image;
        Graphics2D g2 = img.createGraphics();
        g2.setComposite(AlphaComposite.Src);
        g2.setColor(new java.awt.Color(0xFF1A1A22, true));
        g2.fillRect(0, 0, img.getWidth(), img.getHeight());
        g2.setComposite(AlphaComposite.SrcOver);
        DeltaTracker delta = DeltaTracker.of(partialTick);
        if (level != null && player != null) {
            camera.setup(player, options.getCameraType(), partialTick);
            PoseStack pose = new PoseStack();
            pose.mulPose(new Quaternionf(camera.rotation()).conjugate());
            Frustum frustum = new Frustum(camera.getPosition(), 128);
            for (Entity e : level.entitiesForRendering())
                if (e != player || !options.getCameraType().isFirstPerson())
                    entityRenderers.render(e, camera.getPosition(), frustum, partialTick, pose, renderBuffers.bufferSource());
            renderBuffers.bufferSource().endBatch();
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, camera, delta));
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, camera, delta));
        }
        GuiGraphics g = new GuiGraphics(g2, window.getGuiScaledWidth(), window.getGuiScaledHeight(), window.getGuiScale());
        if (player != null && !options.hideGui) {
            gui.render(g, delta);
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g, delta));
        }
        if (screen != null) screen.render(new GuiGraphics(g2, window.getGuiScaledWidth(), window.getGuiScaledHeight(),
                window.getGuiScale()), (int) mouseX, (int) mouseY, partialTick);
        g2.dispose();
        return img;
    }

    /** A key went down (action 1) or up (0): the open screen gets it, else the key mappings; then InputEvent.Key. */
    public void keyPress(int key, int action) {
        if (action != 0) InputConstants.PRESSED.add(key);
        else InputConstants.PRESSED.remove(key);
        if (screen != null) {
            // A release never reaches the screen, though the game passes it to keyReleased; scan
            // code and modifiers are always 0 here.
            if (action != 0) screen.keyPressed(key, 0, 0);
        } else {
            KeyMapping.set(key, action != 0);
            if (action == 1) {
                KeyMapping.click(key);
                // Selects the slot at once from the raw key; the game selects it during its tick
                // through the hotbar key mappings, so rebinding them has effect there.
                if (key >= '1' && key <= '9' && player != null) player.getInventory().selected = key - '1';
                if (key == 290) options.hideGui = !options.hideGui;
                // Toggles on press; the game toggles the debug overlay when F3 is released, and
                // not when F3 served as part of a key combination.
                if (key == 292) debugOverlay.toggleOverlay();
            }
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, action, 0));
    }

    /** Presses and releases a key. */
    public void pressKey(int key) {
        keyPress(key, 1);
        keyPress(key, 0);
    }

    /** Moves the mouse (GUI units); the window's cursor moves (GLFW, window pixels) come here scaled down. */
    public void moveMouse(double x, double y) { mouseX = x; mouseY = y; }

    /** Moves the mouse there and clicks (press and release) on the open screen. */
    public boolean click(double x, double y, int button) {
        moveMouse(x, y);
        if (screen == null) return false;
        Screen s = screen;
        boolean used = s.mouseClicked(x, y, button);
        s.mouseReleased(x, y, button);
        return used;
    }

    /** A pausing screen pauses the integrated server while its player plays alone on it. */
    public boolean isPaused() {
        // The game instead pauses while the world is not opened to LAN, whatever the number of
        // players.
        return server != null && screen != null && screen.isPauseScreen() && server.getPlayerList().getPlayers().size() <= 1;
    }
    public void stop() { running = false; }
    public boolean isRunning() { return running; }
    public MinecraftServer getSingleplayerServer() { return server; }
    public ClientPacketListener getConnection() { return connection; }
    public Window getWindow() { return window; }
    public RenderTarget getMainRenderTarget() { return mainTarget; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public SoundManager getSoundManager() { return soundManager; }
    public DebugScreenOverlay getDebugOverlay() { return debugOverlay; }
    public Tutorial getTutorial() { return tutorial; }
}
