// Stand-in for Minecraft's FloatTag (the game can't be had here): one number in NBT, kept plain.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class FloatTag extends NumericTag {
    private FloatTag(float data) {
        super(TAG_FLOAT, data);
    }

    public static FloatTag valueOf(float data) {
        return new FloatTag(data);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeFloat(getAsFloat());
    }
}
