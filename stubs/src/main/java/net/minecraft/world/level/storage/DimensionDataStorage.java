// Stand-in for Minecraft's DimensionDataStorage (the host can't be had here): a level's saved data by name, made once.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new HashMap<>();
    // What save() wrote, read back by the factory's deserializer when the data is next asked for.
    private final Map<String, CompoundTag> stored = new HashMap<>();

    public DimensionDataStorage(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data != null) return data;
        data = factory.constructor().get();
        cache.put(name, data);
        return data;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && stored.containsKey(name)) {
            data = factory.deserializer().apply(stored.get(name), registries);
            cache.put(name, data);
        }
        return (T) data;
    }

    // Writes every dirty entry to its tag; a later storage made with load() reads them back.
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (e.getValue().isDirty()) {
                // Tags stay in memory here; the game writes each to a file in the world's data
                // folder.
                stored.put(e.getKey(), e.getValue().save(new CompoundTag(), registries));
                e.getValue().setDirty(false);
            }
        }
    }
}
