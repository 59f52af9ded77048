// Stand-in for Minecraft's ByteArrayTag (the game can't be had here): an array in NBT, kept plain.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class ByteArrayTag extends CollectionTag<byte[]> {
    public ByteArrayTag(byte[] data) {
        super(TAG_BYTE_ARRAY, data);
    }

    public byte[] getAsByteArray() {
        return data;
    }

    @Override
    public ByteArrayTag copy() {
        return new ByteArrayTag(data.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (byte v : data) {
            out.writeByte(v);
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
