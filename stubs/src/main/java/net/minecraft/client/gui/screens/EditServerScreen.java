// Stand-in for Minecraft's EditServerScreen (the game can't be had here): only what this mod names, kept plain.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class EditServerScreen extends Screen {
    public EditServerScreen() {
        super(Component.empty());
    }
}
