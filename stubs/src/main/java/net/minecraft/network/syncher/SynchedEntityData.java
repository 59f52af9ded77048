// Stand-in for Minecraft's SynchedEntityData (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

// Holds an entity's synched values by accessor id; a change tells the holder, as the client's copy would hear.
public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final SyncedDataHolder holder;
    private final Map<Integer, Object> values;

    private SynchedEntityData(SyncedDataHolder holder, Map<Integer, Object> values) {
        this.holder = holder;
        this.values = values;
    }

    /**
     * Ignores owner and takes the next id from one global counter, so ids never restart; the game
     * numbers each class's ids after its superclass's.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) {
            throw new IllegalArgumentException("Data value id not defined: " + key.id());
        }
        return (T) values.get(key.id());
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        set(key, value, false);
    }

    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        if (!values.containsKey(key.id())) {
            throw new IllegalArgumentException("Data value id not defined: " + key.id());
        }
        Object old = values.put(key.id(), value);
        if (force || !Objects.equals(old, value)) {
            holder.onSyncedDataUpdated(key);
        }
    }

    public static class Builder {
        private final SyncedDataHolder holder;
        private final Map<Integer, Object> values = new LinkedHashMap<>();

        public Builder(SyncedDataHolder holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.containsKey(key.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + key.id());
            }
            values.put(key.id(), value);
            return this;
        }

        /**
         * No check is made that every id is defined, which the game's build does make.
         */
        public SynchedEntityData build() {
            return new SynchedEntityData(holder, new HashMap<>(values));
        }
    }
}
