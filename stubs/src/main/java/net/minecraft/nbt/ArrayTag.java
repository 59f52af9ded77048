// Stand-in's shared part of the NBT array tags (the game can't be had here): one primitive array under its tag id, kept plain.
package net.minecraft.nbt;

import java.lang.reflect.Array;
import java.util.Objects;

abstract class ArrayTag<A> implements Tag {
    private final byte id;
    final A data;

    ArrayTag(byte id, A data) {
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
        return o instanceof ArrayTag<?> other && other.id == id && Objects.deepEquals(other.data, data);
    }
}
