// Stand-in for Minecraft's LongTag (the game can't be had here): one number in NBT, kept plain.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongTag extends NumericTag {
    private LongTag(long data) {
        super(TAG_LONG, data);
    }

    public static LongTag valueOf(long data) {
        return new LongTag(data);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeLong(getAsLong());
    }
}
