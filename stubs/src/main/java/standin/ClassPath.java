// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/** Lists class-path roots (directories and jars) and the resource names under them. */
public final class ClassPath {
    private ClassPath() {
    }

    /** Roots of java.class.path, following the Class-Path of jar manifests. */
    public static List<Path> roots() {
        Set<Path> out = new LinkedHashSet<>();
        for (String s : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!s.isEmpty()) {
                addRoot(Path.of(s).toAbsolutePath().normalize(), out);
            }
        }
        return new ArrayList<>(out);
    }

    private static void addRoot(Path p, Set<Path> out) {
        if (!Files.exists(p) || !out.add(p) || Files.isDirectory(p)) {
            return;
        }
        try (JarFile jar = new JarFile(p.toFile())) {
            var mf = jar.getManifest();
            String cp = mf == null ? null : mf.getMainAttributes().getValue("Class-Path");
            if (cp != null) {
                for (String e : cp.trim().split("\\s+")) {
                    try {
                        Path q = e.startsWith("file:") ? Path.of(URI.create(e)) : p.getParent().resolve(e);
                        addRoot(q.toAbsolutePath().normalize(), out);
                    } catch (Exception ignored) {
                        // an entry that is not a path
                    }
                }
            }
        } catch (IOException ignored) {
            // not a jar
        }
    }

    /** Roots holding the given resource, e.g. META-INF/neoforge.mods.toml. */
    public static List<Path> rootsOf(String resource) {
        List<Path> out = new ArrayList<>();
        try {
            Enumeration<URL> urls = ClassPath.class.getClassLoader().getResources(resource);
            while (urls.hasMoreElements()) {
                String u = urls.nextElement().toString();
                if (u.startsWith("jar:")) {
                    out.add(Path.of(URI.create(u.substring(4, u.indexOf("!/")))));
                } else {
                    out.add(Path.of(URI.create(u.substring(0, u.length() - resource.length()))));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot locate " + resource, e);
        }
        return out;
    }

    /** Resource names (slash-separated) starting with prefix, in every root. */
    public static List<String> resources(String prefix) {
        List<String> out = new ArrayList<>();
        for (Path root : roots()) {
            out.addAll(resources(root, prefix));
        }
        return out;
    }

    public static List<String> resources(Path root, String prefix) {
        List<String> out = new ArrayList<>();
        if (Files.isDirectory(root)) {
            Path dir = root.resolve(prefix);
            if (Files.isDirectory(dir)) {
                try (Stream<Path> s = Files.walk(dir)) {
                    s.filter(Files::isRegularFile)
                            .forEach(f -> out.add(root.relativize(f).toString().replace(File.separatorChar, '/')));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        } else if (Files.isRegularFile(root)) {
            try (JarFile jar = new JarFile(root.toFile())) {
                jar.stream().filter(e -> !e.isDirectory() && e.getName().startsWith(prefix))
                        .forEach(e -> out.add(e.getName()));
            } catch (IOException ignored) {
                // not a jar
            }
        }
        return out;
    }

    public static byte[] read(Path root, String name) throws IOException {
        if (Files.isDirectory(root)) {
            return Files.readAllBytes(root.resolve(name));
        }
        try (JarFile jar = new JarFile(root.toFile())) {
            return jar.getInputStream(jar.getEntry(name)).readAllBytes();
        }
    }
}
