// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The game-test server: loads the mods, starts a server on a temporary world, and runs every
 * static @GameTest method of every @GameTestHolder class of the loaded mods, batch by batch, one
 * test at a time, each in its own area of the overworld on a stone floor. Prints "PASS name" or
 * "FAIL name: message" per test, then "N passed, N failed"; exits 1 if any failed.
 */
public final class GameTestServerMain {
    /** Areas lie in a row along x, far from the origin, each this far from the next. */
    private static final int SPACING = 64;
    private static final BlockPos FIRST = new BlockPos(0, 64, -4096);

    public record Result(String name, boolean passed, String message) {
    }

    private GameTestServerMain() {
    }

    public static void main(String[] args) {
        List<Result> results = runAll();
        long failed = results.stream().filter(r -> !r.passed()).count();
        System.exit(failed == 0 && !results.isEmpty() ? 0 : 1);
    }

    /** Runs every game test (loading the mods as a server if nothing loaded them yet), printing one line each. */
    public static synchronized List<Result> runAll() {
        Loader.load(Dist.DEDICATED_SERVER);
        List<Method> tests = new ArrayList<>();
        Map<Method, String> holders = new LinkedHashMap<>();
        for (Path root : Loader.modRoots()) {
            for (Class<?> c : Loader.annotated(root, GameTestHolder.class)) {
                String ns = c.getAnnotation(GameTestHolder.class).value();
                if (!Loader.modIds().contains(ns)) {
                    continue;
                }
                for (Method m : c.getDeclaredMethods()) {
                    if (m.isAnnotationPresent(GameTest.class) && Modifier.isStatic(m.getModifiers())) {
                        tests.add(m);
                        holders.put(m, ns);
                    }
                }
            }
        }
        // batch by batch, in the order each batch first appears
        Map<String, List<Method>> batches = new LinkedHashMap<>();
        for (Method m : tests) {
            batches.computeIfAbsent(m.getAnnotation(GameTest.class).batch(), b -> new ArrayList<>()).add(m);
        }
        List<Result> results = new ArrayList<>();
        MinecraftServer server;
        try {
            server = new MinecraftServer(Files.createTempDirectory("gametest-world"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        int area = 0;
        for (List<Method> batch : batches.values()) {
            for (Method m : batch) {
                // Tests run one after another, each in its own area, whereas the real game-test
                // runner runs the tests of a batch together, laid out side by side.
                Result r = run(server, m, holders.get(m), FIRST.offset(area++ * SPACING, 0, 0));
                System.out.println(r.passed() ? "PASS " + r.name() : "FAIL " + r.name() + ": " + r.message());
                results.add(r);
            }
        }
        server.stop();
        long failed = results.stream().filter(r -> !r.passed()).count();
        System.out.println((results.size() - failed) + " passed, " + failed + " failed");
        return results;
    }

    private static Result run(MinecraftServer server, Method m, String ns, BlockPos origin) {
        String name = m.getDeclaringClass().getSimpleName().toLowerCase(Locale.ROOT) + "." + m.getName();
        GameTest gt = m.getAnnotation(GameTest.class);
        ServerLevel level = server.overworld();
        int[] size = templateSize(ns, m, gt.template());
        // the flat ground under the area, as a flat world has
        for (int x = -1; x <= size[0]; x++) {
            for (int z = -1; z <= size[2]; z++) {
                level.setBlock(origin.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 2);
            }
        }
        GameTestHelper helper = new GameTestHelper(level, origin, gt.timeoutTicks());
        try {
            m.invoke(null, helper);
        } catch (InvocationTargetException e) {
            helper.failWith(message(e.getCause()));
        } catch (ReflectiveOperationException e) {
            helper.failWith(e.toString());
        }
        while (!helper.isDone()) {
            try {
                server.tick();
                helper.tick();
            } catch (RuntimeException | Error e) {
                helper.failWith(message(e));
            }
        }
        for (ServerPlayer p : helper.mockPlayers()) {
            server.getPlayerList().remove(p);
        }
        return new Result(name, helper.failure() == null, helper.failure());
    }

    private static String message(Throwable t) {
        return t instanceof GameTestAssertException ? t.getMessage() : String.valueOf(t);
    }

    /** Size of the template's area, read from data/NS/structure/PATH.json {"size":[x,y,z]}; 8x8x8 if absent. */
    private static int[] templateSize(String ns, Method m, String template) {
        PrefixGameTestTemplate prefix = m.getAnnotation(PrefixGameTestTemplate.class);
        if (prefix == null) {
            prefix = m.getDeclaringClass().getAnnotation(PrefixGameTestTemplate.class);
        }
        String path = template;
        if (prefix == null || prefix.value()) {
            path = m.getDeclaringClass().getSimpleName().toLowerCase(Locale.ROOT) + "." + template;
        }
        int colon = path.indexOf(':');
        if (colon >= 0) {
            ns = path.substring(0, colon);
            path = path.substring(colon + 1);
        }
        try (InputStream in = GameTestServerMain.class.getClassLoader()
                .getResourceAsStream("data/" + ns + "/structure/" + path + ".json")) {
            if (in != null) {
                JsonArray a = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("size");
                return new int[] {a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt()};
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("bad template " + ns + ":" + path, e);
        }
        return new int[] {8, 8, 8};
    }
}
