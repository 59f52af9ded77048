// Stand-in for Minecraft's CreateWorldScreen (the game can't be had here): only what this mod names, kept plain.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CreateWorldScreen extends Screen {
    public CreateWorldScreen() {
        super(Component.empty());
    }
}
