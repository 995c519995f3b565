// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** Particle providers by type, and the live particles, ticked each client tick. */
public class ParticleEngine {
    private static final Map<ParticleType<?>, SpriteParticleRegistration<?>> registrations = new HashMap<>();
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private ClientLevel level;

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** Kept until the engine is built (mods register before the client exists). */
    public static <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        registrations.put(type, registration);
    }

    /** Builds each provider; its sprites come from assets/<ns>/particles/<name>.json ("textures": [...]). */
    public ParticleEngine() {
        // Sprites are read once here; the game refills sprite sets on every resource reload.
        registrations.forEach((type, r) -> providers.put(type, r.create(spritesFor(BuiltInRegistries.PARTICLE_TYPE.getKey(type)))));
    }

    private static SpriteSet spritesFor(ResourceLocation id) {
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        if (id != null) {
            String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
            try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(path)) {
                if (in != null) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (json.has("textures")) for (JsonElement e : json.getAsJsonArray("textures")) sprites.add(new TextureAtlasSprite(ResourceLocation.parse(e.getAsString())));
                }
            } catch (Exception e) {
                throw new IllegalStateException("Bad particle definition " + path, e);
            }
            if (sprites.isEmpty()) sprites.add(new TextureAtlasSprite(id));
        }
        return new SpriteSet() {
            public TextureAtlasSprite get(int age, int lifetime) {
                return sprites.get(lifetime <= 0 ? 0 : Math.min(sprites.size() - 1, age * (sprites.size() - 1) / lifetime));
            }
            public TextureAtlasSprite get(RandomSource random) { return sprites.get(random.nextInt(sprites.size())); }
        };
    }

    public void setLevel(ClientLevel level) { this.level = level; particles.clear(); }

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> p = (ParticleProvider<T>) providers.get(options.getType());
        if (p == null) return null;
        Particle particle = p.createParticle(options, level, x, y, z, xd, yd, zd);
        if (particle != null) add(particle);
        return particle;
    }

    /**
     * No cap here; the game holds at most 16384 particles per render type, dropping the oldest.
     */
    public void add(Particle particle) { particles.add(particle); }

    public void tick() {
        for (Particle p : new ArrayList<>(particles)) p.tick();
        particles.removeIf(p -> !p.isAlive());
    }

    public int count() { return particles.size(); }
}
