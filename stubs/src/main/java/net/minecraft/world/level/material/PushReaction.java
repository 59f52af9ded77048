// Stand-in for Minecraft's PushReaction (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, DESTROY, BLOCK
}
