// Stand-in for Minecraft's LightLayer (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}
