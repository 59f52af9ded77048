// Stand-in for Minecraft's WoodType (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.block.state.properties;

public record WoodType(String name) {
    public static final WoodType OAK = new WoodType("oak");
}
