// Stand-in for Minecraft's NarratableEntry (the game can't be had here): only what this mod names, kept plain; nothing is narrated.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {}
