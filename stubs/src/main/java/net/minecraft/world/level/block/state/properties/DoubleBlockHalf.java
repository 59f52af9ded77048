// Stand-in for Minecraft's DoubleBlockHalf (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum DoubleBlockHalf implements StringRepresentable {
    UPPER, LOWER;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
