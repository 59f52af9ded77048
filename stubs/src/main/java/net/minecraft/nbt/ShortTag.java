// Stand-in for Minecraft's ShortTag (the game can't be had here): one number in NBT, kept plain.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ShortTag extends NumericTag {
    private ShortTag(short data) {
        super(TAG_SHORT, data);
    }

    public static ShortTag valueOf(short data) {
        return new ShortTag(data);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeShort(getAsNumber().shortValue());
    }
}
