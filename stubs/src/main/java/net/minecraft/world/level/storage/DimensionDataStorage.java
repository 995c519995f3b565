// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** SavedData of one level by id, loaded from and saved to <folder>/<id>.dat. */
public class DimensionDataStorage {
    private final Path folder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path folder) { this.folder = folder; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String id) {
        SavedData d = cache.get(id);
        if (d == null) {
            Path file = folder.resolve(id + ".dat");
            try {
                d = Files.exists(file) ? factory.deserializer().apply(NbtIo.read(file).getCompound("data"), HolderLookup.Provider.EMPTY)
                        : factory.constructor().get();
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read " + file, e);
            }
            cache.put(id, d);
        }
        return (T) d;
    }

    /** Writes every dirty entry. */
    public void save() {
        cache.forEach((id, d) -> {
            if (!d.isDirty()) return;
            CompoundTag root = new CompoundTag();
            // Unlike Minecraft's saved files, no DataVersion is written beside data.
            root.put("data", d.save(new CompoundTag(), HolderLookup.Provider.EMPTY));
            try {
                Files.createDirectories(folder);
                NbtIo.write(root, folder.resolve(id + ".dat"));
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot write " + id, e);
            }
            d.setDirty(false);
        });
    }
}
