// Stand-in for Minecraft's Gui (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.DebugScreenOverlay;

public class Gui {
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }
}
