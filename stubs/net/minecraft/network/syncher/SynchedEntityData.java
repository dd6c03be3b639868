// Stand-in for Minecraft's SynchedEntityData: ids are handed out per class in order, as the game does;
// the host copies every value from a server entity to its client mirror each tick.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public final class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Object[] values;
    private final EntityDataSerializer<?>[] serializers;

    private SynchedEntityData(Object[] values, EntityDataSerializer<?>[] serializers) {
        this.values = values;
        this.serializers = serializers;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        synchronized (NEXT_ID) {
            int id = NEXT_ID.computeIfAbsent(owner, SynchedEntityData::firstId);
            // No upper bound is checked, unlike the game, which rejects ids above 254; here an id
            // of 256 or more fails later in Builder.define.
            NEXT_ID.put(owner, id + 1);
            return new EntityDataAccessor<>(id, serializer);
        }
    }

    private static int firstId(Class<?> owner) {
        // Ids continue after those of the nearest superclass that defined any.
        for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
            try { Class.forName(c.getName(), true, c.getClassLoader()); } catch (ClassNotFoundException ignored) {}
            Integer next = NEXT_ID.get(c);
            if (next != null) return next;
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (key.id() >= values.length || serializers[key.id()] == null) throw new IllegalArgumentException("Undefined data id " + key.id());
        return (T) values[key.id()];
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        get(key);
        // Just stores the value: no dirty flag and no onSyncedDataUpdated callback on the entity,
        // unlike the game.
        values[key.id()] = value;
    }

    /** Copies every value into another entity's data (the host's stand-in for the network sync). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void copyTo(SynchedEntityData other) {
        for (int i = 0; i < values.length && i < other.values.length; i++)
            if (serializers[i] != null) other.values[i] = ((EntityDataSerializer) serializers[i]).copy(values[i]);
    }

    public static final class Builder {
        private final Object[] values = new Object[256];
        private final EntityDataSerializer<?>[] serializers = new EntityDataSerializer<?>[256];
        private int size;

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (serializers[key.id()] != null) throw new IllegalArgumentException("Duplicate data id " + key.id());
            values[key.id()] = value;
            serializers[key.id()] = key.serializer();
            size = Math.max(size, key.id() + 1);
            return this;
        }

        public SynchedEntityData build() {
            Object[] v = new Object[size];
            EntityDataSerializer<?>[] s = new EntityDataSerializer<?>[size];
            System.arraycopy(values, 0, v, 0, size);
            System.arraycopy(serializers, 0, s, 0, size);
            return new SynchedEntityData(v, s);
        }
    }
}
