// Stand-in for Minecraft's BakedModel (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.client.resources.model;

public interface BakedModel {
    boolean isGui3d();
}
