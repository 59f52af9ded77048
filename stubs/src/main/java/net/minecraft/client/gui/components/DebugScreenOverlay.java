// Stand-in for Minecraft's DebugScreenOverlay (the game can't be had here): only what this mod calls, kept plain; the F3 screen is never shown.
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    public boolean showDebugScreen() {
        return false;
    }
}
