// Stand-in for Minecraft's DirectJoinServerScreen (the game can't be had here): only what this mod names, kept plain.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class DirectJoinServerScreen extends Screen {
    public DirectJoinServerScreen() {
        super(Component.empty());
    }
}
