// Stand-in for Minecraft's PauseScreen (the game can't be had here): only what this mod names, kept plain.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen() {
        super(Component.empty());
    }
}
