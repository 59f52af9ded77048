// Stand-in for Minecraft's DoubleTag (the game can't be had here): one number in NBT, kept plain.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag {
    private DoubleTag(double data) {
        super(TAG_DOUBLE, data);
    }

    public static DoubleTag valueOf(double data) {
        return new DoubleTag(data);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeDouble(getAsDouble());
    }
}
