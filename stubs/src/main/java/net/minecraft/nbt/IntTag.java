// Stand-in for Minecraft's IntTag (the game can't be had here): one number in NBT, kept plain.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class IntTag extends NumericTag {
    private IntTag(int data) {
        super(TAG_INT, data);
    }

    public static IntTag valueOf(int data) {
        return new IntTag(data);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(getAsInt());
    }
}
