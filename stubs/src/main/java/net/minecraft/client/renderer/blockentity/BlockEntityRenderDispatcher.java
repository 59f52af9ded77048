// Stand-in for Minecraft's BlockEntityRenderDispatcher (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {}
