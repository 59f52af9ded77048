// Stand-in for Minecraft's LongArrayTag (the game can't be had here): an array in NBT, kept plain.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class LongArrayTag extends CollectionTag<long[]> {
    public LongArrayTag(long[] data) {
        super(TAG_LONG_ARRAY, data);
    }

    public long[] getAsLongArray() {
        return data;
    }

    @Override
    public LongArrayTag copy() {
        return new LongArrayTag(data.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (long v : data) {
            out.writeLong(v);
        }
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return Arrays.toString(data);
    }
}
