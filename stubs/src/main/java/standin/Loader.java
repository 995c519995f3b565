// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Loads the mods on the class path once per JVM, as the host's loader would: mod ids from
 * META-INF/neoforge.mods.toml, the class annotated @Mod(id) found by scanning the class path,
 * constructed with its own mod bus, then the mod-bus registration events in order.
 */
public final class Loader {
    private static final String TOML = "META-INF/neoforge.mods.toml";
    /** Client-only mod-bus events, posted by name so a server start needs none of them. */
    private static final String[] CLIENT_EVENTS = {
        "RegisterKeyMappingsEvent", "EntityRenderersEvent$RegisterLayerDefinitions",
        "EntityRenderersEvent$RegisterRenderers", "RegisterParticleProvidersEvent"};
    private static Dist dist;
    private static final Set<String> MOD_IDS = new LinkedHashSet<>();
    private static final Set<Path> MOD_ROOTS = new LinkedHashSet<>();
    private static IEventBus modBus;

    private Loader() {
    }

    /** Loads the mods with the given side; later calls keep the first side. */
    public static synchronized void load(Dist side) {
        if (dist != null) {
            return;
        }
        dist = side;
        FMLEnvironment.dist = side;
        List<Path> tomlRoots = ClassPath.rootsOf(TOML);
        // Mod ids come from a regular expression over lines of the form modId = "...", whereas the
        // real loader parses the whole TOML file, dependencies included.
        Pattern id = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");
        for (Path root : tomlRoots) {
            try {
                Matcher m = id.matcher(new String(ClassPath.read(root, TOML), StandardCharsets.UTF_8));
                while (m.find()) {
                    MOD_IDS.add(m.group(1));
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read " + TOML + " in " + root, e);
            }
        }
        if (MOD_IDS.isEmpty()) {
            throw new IllegalStateException("no mod: " + TOML + " not on the class path");
        }
        Map<String, Class<?>> found = new LinkedHashMap<>();
        findMods(tomlRoots, found);
        if (found.size() < MOD_IDS.size()) {
            // classes compiled apart from the resources: look in every class-path directory
            findMods(ClassPath.roots().stream().filter(Files::isDirectory).toList(), found);
        }
        Language.inject(language("en_us")::get);
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        // Mods are constructed in the order their ids were read, not sorted by their declared
        // dependencies as the real loader does.
        for (String modId : MOD_IDS) {
            Class<?> c = found.get(modId);
            if (c == null) {
                throw new IllegalStateException("no class annotated @Mod(\"" + modId + "\")");
            }
            construct(c);
        }
        // the host's own items (and through them its blocks) are registered first, as the game's bootstrap does
        Items.AIR.asItem();
        List<Registry<?>> first = List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
                BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.PARTICLE_TYPE);
        for (Registry<?> r : first) {
            modBus.post(new RegisterEvent(r.key(), r));
        }
        for (Registry<?> r : BuiltInRegistries.ALL) {
            if (!first.contains(r)) {
                modBus.post(new RegisterEvent(r.key(), r));
            }
        }
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        if (side == Dist.CLIENT) {
            // Only these four client events are posted, whereas the real client fires many more
            // mod-bus events during startup.
            for (String name : CLIENT_EVENTS) {
                try {
                    modBus.post((Event) Class.forName("net.neoforged.neoforge.client.event." + name)
                            .getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("client event " + name, e);
                }
            }
        }
    }

    private static void findMods(List<Path> roots, Map<String, Class<?>> found) {
        for (Path root : roots) {
            for (Class<?> c : annotated(root, Mod.class)) {
                String modId = c.getAnnotation(Mod.class).value();
                if (MOD_IDS.contains(modId) && found.putIfAbsent(modId, c) == null) {
                    MOD_ROOTS.add(root);
                }
            }
        }
    }

    /** Constructs the mod with its mod bus. */
    private static void construct(Class<?> c) {
        try {
            c.getConstructor(IEventBus.class).newInstance(modBus);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("mod " + c.getName() + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no constructor taking the mod bus in " + c.getName(), e);
        }
    }

    /** Classes of one root carrying the annotation, found by its descriptor in the class file. */
    public static List<Class<?>> annotated(Path root, Class<? extends java.lang.annotation.Annotation> type) {
        byte[] desc = ("L" + type.getName().replace('.', '/') + ";").getBytes(StandardCharsets.UTF_8);
        List<Class<?>> out = new ArrayList<>();
        for (String name : ClassPath.resources(root, "")) {
            if (!name.endsWith(".class") || name.endsWith("module-info.class")) {
                continue;
            }
            try {
                if (contains(ClassPath.read(root, name), desc)) {
                    Class<?> c = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false,
                            Loader.class.getClassLoader());
                    if (c.isAnnotationPresent(type)) {
                        out.add(c);
                    }
                }
            } catch (Exception | LinkageError ignored) {
                // unreadable or unloadable class: not a candidate
            }
        }
        return out;
    }

    private static boolean contains(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    public static Set<String> modIds() {
        return MOD_IDS;
    }

    /** Class-path roots where the mods' classes were found. */
    public static Set<Path> modRoots() {
        return MOD_ROOTS;
    }

    /** Every assets/NS/lang/CODE.json on the class path, merged. */
    public static Map<String, String> language(String code) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Path root : ClassPath.roots()) {
            for (String name : ClassPath.resources(root, "assets/")) {
                if (name.endsWith("/lang/" + code + ".json") && name.split("/").length == 4) {
                    try {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(
                                new String(ClassPath.read(root, name), StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                            out.put(e.getKey(), e.getValue().getAsString());
                        }
                    } catch (Exception e) {
                        throw new IllegalStateException("bad " + name + " in " + root, e);
                    }
                }
            }
        }
        return out;
    }
}
