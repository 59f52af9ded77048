// Stand-in for Minecraft's ByteTag (the game can't be had here): one number in NBT, kept plain.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag extends NumericTag {
    private ByteTag(byte data) {
        super(TAG_BYTE, data);
    }

    public static ByteTag valueOf(byte data) {
        return new ByteTag(data);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(getAsByte());
    }
}
