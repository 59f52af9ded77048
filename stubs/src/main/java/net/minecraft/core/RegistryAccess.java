// Stand-in for Minecraft's RegistryAccess (the game can't be had here): every registry by its key; data-driven registries it was not given start empty, kept plain.
package net.minecraft.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    default <T> Optional<? extends HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }

    class ImmutableRegistryAccess implements RegistryAccess {
        private final Map<ResourceLocation, Registry<?>> registries = new HashMap<>();

        public ImmutableRegistryAccess(List<? extends Registry<?>> given) {
            for (Registry<?> r : given) {
                registries.put(r.key().location(), r);
            }
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public synchronized <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            // Minecraft gives empty for a registry it lacks; here an unknown key gets a new empty
            // MappedRegistry, kept for later calls, so registryOrThrow never throws.
            Registry<?> r = registries.computeIfAbsent(key.location(), k -> new MappedRegistry((ResourceKey) key));
            return Optional.of((Registry<E>) r);
        }
    }
}
