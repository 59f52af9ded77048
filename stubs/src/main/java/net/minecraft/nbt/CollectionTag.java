// Stand-in for Minecraft's CollectionTag (the game can't be had here), the parent of the NBT array tags: one primitive array
// under its tag id, kept plain.
package net.minecraft.nbt;

import java.lang.reflect.Array;
import java.util.Objects;

abstract class CollectionTag<A> implements Tag {
    private final byte id;
    final A data;

    CollectionTag(byte id, A data) {
        this.id = id;
        this.data = data;
    }

    public int size() {
        return Array.getLength(data);
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CollectionTag<?> other && other.id == id && Objects.deepEquals(other.data, data);
    }
}
