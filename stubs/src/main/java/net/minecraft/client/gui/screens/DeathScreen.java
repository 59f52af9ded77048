// Stand-in for Minecraft's DeathScreen (the game can't be had here): only what this mod names, kept plain.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    public DeathScreen() {
        super(Component.empty());
    }
}
