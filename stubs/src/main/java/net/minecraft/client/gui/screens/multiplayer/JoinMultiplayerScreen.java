// Stand-in for Minecraft's JoinMultiplayerScreen (the game can't be had here): only what this mod names, kept plain.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class JoinMultiplayerScreen extends Screen {
    public JoinMultiplayerScreen() {
        super(Component.empty());
    }
}
