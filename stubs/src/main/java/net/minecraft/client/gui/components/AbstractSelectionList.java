// Stand-in for Minecraft's AbstractSelectionList (the game can't be had here): only what this mod names, kept plain.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractWidget {
    public AbstractSelectionList(int x, int y, int width, int height) {
        super(x, y, width, height, Component.empty());
    }

    public abstract static class Entry<E extends Entry<E>> {}
}
