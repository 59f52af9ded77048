// Stand-in for Minecraft's Frustum (the game can't be had here): only what this mod names, kept plain.
package net.minecraft.client.renderer.culling;

public class Frustum {}
