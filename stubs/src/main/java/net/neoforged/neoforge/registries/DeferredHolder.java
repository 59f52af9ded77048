// Stand-in for NeoForge's DeferredHolder (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// Bound by its DeferredRegister when the RegisterEvent of its registry fires.
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private R value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    // A holder whose value exists from the start (NeoForge's own entries).
    public static <R, T extends R> DeferredHolder<R, T> createBound(ResourceKey<R> key, T value) {
        DeferredHolder<R, T> holder = new DeferredHolder<>(key);
        holder.bind(value);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        // Only bind sets the value here; NeoForge's holder instead looks it up in its registry
        // once the key is there.
        if (value == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return (T) value;
    }

    @Override
    public R value() {
        return get();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public boolean isBound() {
        return value != null;
    }

    @SuppressWarnings("unchecked")
    void bind(Object value) {
        this.value = (R) value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeferredHolder<?, ?> h && h.key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
