// Stand-in for Minecraft's BedPart (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum BedPart implements StringRepresentable {
    HEAD, FOOT;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
