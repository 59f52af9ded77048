// Stand-in for NeoForge's RegisterEvent (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.registries;

import java.util.function.BiConsumer;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

// Posted by the host on the mod bus once per registry; the sink receives each created entry (id, value)
// and each alias (from, to) so the host can put them in its registries.
public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final BiConsumer<ResourceLocation, Object> sink;
    private final BiConsumer<ResourceLocation, ResourceLocation> aliasSink;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, BiConsumer<ResourceLocation, Object> sink,
            BiConsumer<ResourceLocation, ResourceLocation> aliasSink) {
        this.registryKey = registryKey;
        this.sink = sink;
        this.aliasSink = aliasSink;
    }

    // Entries go into the built-in (or NeoForge's own) registry of that key, if there is one; aliases are dropped.
    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this(registryKey, (id, value) -> intoBuiltIn(registryKey, id, value), (from, to) -> {});
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void intoBuiltIn(ResourceKey<? extends Registry<?>> registryKey, ResourceLocation id, Object value) {
        for (Registry<?> registry : BuiltInRegistries.all()) {
            if (registry.key() == registryKey) Registry.register((Registry) registry, id, value);
        }
        for (Registry<?> registry : NeoForgeRegistries.OWN) {
            if (registry.key() == registryKey) Registry.register((Registry) registry, id, value);
        }
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    public <T> T register(ResourceKey<? extends Registry<T>> key, ResourceLocation id, Supplier<? extends T> supplier) {
        // A call for another registry's key throws here; NeoForge's event skips such a call
        // without registering anything.
        if (!key.equals(registryKey)) throw new IllegalArgumentException(key + " is not " + registryKey);
        T value = supplier.get();
        if (value == null) throw new NullPointerException("Supplier for " + id + " returned null");
        sink.accept(id, value);
        return value;
    }

    void addAlias(ResourceLocation from, ResourceLocation to) {
        aliasSink.accept(from, to);
    }
}
