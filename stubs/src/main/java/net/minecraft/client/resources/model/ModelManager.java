// Stand-in for Minecraft's ModelManager (the game can't be had here): only what this mod names, kept plain.
package net.minecraft.client.resources.model;

public class ModelManager {}
