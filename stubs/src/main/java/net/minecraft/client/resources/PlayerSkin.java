// Stand-in for Minecraft's PlayerSkin (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

/**
 * The game's record also holds cape, elytra, URL and secure fields.
 */
public record PlayerSkin(ResourceLocation texture, Model model) {
    public enum Model {
        SLIM,
        WIDE
    }
}
