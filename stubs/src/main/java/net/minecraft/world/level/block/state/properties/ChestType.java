// Stand-in for Minecraft's ChestType (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum ChestType implements StringRepresentable {
    SINGLE, LEFT, RIGHT;

    public ChestType getOpposite() {
        return this == LEFT ? RIGHT : this == RIGHT ? LEFT : SINGLE;
    }

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
