// Stand-in for Minecraft's DataComponentMap (the game can't be had here): a plain map of component type to value, plus
// (for a stack's patch, which the game keeps in a DataComponentPatch) the default components taken away.
package net.minecraft.core.component;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class DataComponentMap {
    private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();
    private final Set<DataComponentType<?>> removed = new HashSet<>();

    public boolean has(DataComponentType<?> type) { return values.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) values.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public <T> void set(DataComponentType<? super T> type, T value) {
        removed.remove(type);
        values.put(type, value);
    }

    // The same as set, for a value whose type is only known at run time.
    public void put(DataComponentType<?> type, Object value) {
        removed.remove(type);
        values.put(type, value);
    }

    public void remove(DataComponentType<?> type) {
        values.remove(type);
        removed.remove(type);
    }

    // For a stack's patch: the item's default of this type no longer applies.
    public void markRemoved(DataComponentType<?> type) {
        values.remove(type);
        removed.add(type);
    }

    // Applies the patch's sets and removals (the host uses it for ModifyDefaultComponentsEvent).
    public void applyPatch(DataComponentPatch patch) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.entrySet()) {
            if (e.getValue().isPresent()) {
                removed.remove(e.getKey());
                values.put(e.getKey(), e.getValue().get());
            } else {
                remove(e.getKey());
            }
        }
    }

    public boolean isRemoved(DataComponentType<?> type) { return removed.contains(type); }
    public Set<DataComponentType<?>> keySet() { return values.keySet(); }
    public Set<DataComponentType<?>> removedTypes() { return removed; }
    public boolean isEmpty() { return values.isEmpty() && removed.isEmpty(); }

    public void copyFrom(DataComponentMap other) {
        values.putAll(other.values);
        removed.addAll(other.removed);
    }

    public DataComponentMap copy() {
        DataComponentMap c = new DataComponentMap();
        c.copyFrom(this);
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentMap other && values.equals(other.values) && removed.equals(other.removed);
    }

    @Override
    public int hashCode() { return values.hashCode() * 31 + removed.hashCode(); }
}
