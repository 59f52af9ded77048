// Stand-in for Minecraft's LanguageManager (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private final String selected;

    public LanguageManager(String selected) {
        this.selected = selected;
    }

    public String getSelected() {
        return selected;
    }
}
