// Stand-in for Minecraft's WorldOpenFlows (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.client.gui.screens.worldselection;

public class WorldOpenFlows {
    /** No saved worlds can be opened here, so the failure path runs. */
    public void openWorld(String levelId, Runnable onFail) {
        onFail.run();
    }
}
