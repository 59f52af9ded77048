// Stand-in for Minecraft's TitleScreen (the game can't be had here): only what this mod names, kept plain.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.empty());
    }
}
