// Stand-in for NeoForge's AndHolderSet (the host can't be had here): the intersection of holder sets; only what this mod calls.
package net.neoforged.neoforge.registries.holdersets;

import java.util.List;
import net.minecraft.core.HolderSet;

public abstract class AndHolderSet<T> implements HolderSet<T> {
    private final List<HolderSet<T>> components;

    protected AndHolderSet(List<HolderSet<T>> components) {
        this.components = List.copyOf(components);
    }

    public List<HolderSet<T>> getComponents() {
        return components;
    }
}
