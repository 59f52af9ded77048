// Stand-in for Minecraft's HolderSet (the game can't be had here): a set of registry entries, named by a tag or listed, kept plain.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    // The tag this set stands for, if it is a tag.
    Optional<TagKey<T>> unwrapKey();

    default boolean contains(Holder<T> holder) {
        for (Holder<T> h : this) {
            if (h == holder || h.is(holder)) {
                return true;
            }
        }
        return false;
    }
}
