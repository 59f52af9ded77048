// Stand-in for Minecraft's MenuProvider (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
