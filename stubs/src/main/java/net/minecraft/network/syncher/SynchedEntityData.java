// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** Per-entity values indexed by accessor id; ids are numbered along the class hierarchy. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();
    private final SyncedDataHolder holder;
    private final Object[] values;

    private SynchedEntityData(SyncedDataHolder holder, Object[] values) { this.holder = holder; this.values = values; }

    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        synchronized (ID_COUNTS) {
            int id = 0;
            for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
                Integer n = ID_COUNTS.get(c);
                if (n != null) { id = n; break; }
            }
            if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
            ID_COUNTS.put(owner, id + 1);
            return new EntityDataAccessor<>(id, serializer);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) { return (T) values[accessor.id()]; }

    /**
     * The holder is told of a change at once, and nothing is marked dirty or packed for sending,
     * unlike the game, which keeps dirty flags and packs the changed values for clients.
     */
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!Objects.equals(value, values[accessor.id()])) {
            values[accessor.id()] = accessor.serializer().copy(value);
            holder.onSyncedDataUpdated(accessor);
        }
    }

    public static class Builder {
        private final SyncedDataHolder holder;
        private final Object[] values;
        private final boolean[] defined;

        public Builder(SyncedDataHolder holder) {
            this.holder = holder;
            int n = 0;
            for (Class<?> c = holder.getClass(); c != null; c = c.getSuperclass()) {
                Integer k;
                synchronized (ID_COUNTS) { k = ID_COUNTS.get(c); }
                if (k != null) { n = k; break; }
            }
            values = new Object[n];
            defined = new boolean[n];
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            int id = accessor.id();
            if (id >= values.length) throw new IllegalArgumentException("Data value id " + id + " does not belong to " + holder.getClass().getName());
            if (defined[id]) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
            values[id] = value;
            defined[id] = true;
            return this;
        }

        public SynchedEntityData build() {
            for (int i = 0; i < defined.length; i++)
                if (!defined[i]) throw new IllegalStateException("Entity " + holder.getClass().getName() + " has not defined synched data value " + i);
            return new SynchedEntityData(holder, values);
        }
    }
}
