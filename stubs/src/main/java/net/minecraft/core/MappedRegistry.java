// Stand-in for Minecraft's MappedRegistry (the game can't be had here): a registry kept in maps, with an optional default entry for unknown ids, kept plain.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    @Nullable
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /**
     * With a default id, getKey and get(ResourceLocation) fall back to it as Minecraft's
     * DefaultedMappedRegistry does; without one they give null, as a plain MappedRegistry does.
     */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * There is no freezing or duplicate-value check here: entries can be added at any time, and a
     * value already registered under another id just has its value lookup moved, where Minecraft
     * throws in both cases.
     */
    @Override
    public synchronized Holder.Reference<T> registerEntry(ResourceKey<T> entryKey, T value) {
        Holder.Reference<T> ref = byId.get(entryKey.location());
        if (ref != null && ref.isBound()) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        }
        if (ref == null) {
            ref = new Holder.Reference<>(entryKey, value);
            byId.put(entryKey.location(), ref);
        } else {
            ref.bindValue(value);
        }
        byValue.put(value, ref);
        return ref;
    }

    @Override
    @Nullable
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().location() : defaultId;
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? Optional.empty() : Optional.of(ref.key());
    }

    @Override
    public T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if (ref == null || !ref.isBound()) {
            ref = defaultId == null ? null : byId.get(defaultId);
        }
        return ref == null || !ref.isBound() ? null : ref.value();
    }

    @Override
    @Nullable
    public T get(@Nullable ResourceKey<T> entryKey) {
        Holder.Reference<T> ref = entryKey == null ? null : byId.get(entryKey.location());
        return ref == null || !ref.isBound() ? null : ref.value();
    }

    @Override
    public Optional<T> getOptional(@Nullable ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref == null || !ref.isBound() ? Optional.empty() : Optional.of(ref.value());
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        Holder.Reference<T> ref = byId.get(entryKey.location());
        return ref == null || !ref.isBound() ? Optional.empty() : Optional.of(ref);
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        Holder.Reference<T> ref = byId.get(id);
        return ref == null || !ref.isBound() ? Optional.empty() : Optional.of(ref);
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Iterator<T> iterator() {
        List<T> values = new ArrayList<>();
        for (Holder.Reference<T> ref : byId.values()) {
            if (ref.isBound()) {
                values.add(ref.value());
            }
        }
        return values.iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
