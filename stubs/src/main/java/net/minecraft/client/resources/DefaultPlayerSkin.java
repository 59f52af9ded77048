// Stand-in for Minecraft's DefaultPlayerSkin (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    /**
     * The game has more default skins than these two.
     */
    private static final PlayerSkin[] DEFAULT_SKINS = {
            new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"), PlayerSkin.Model.WIDE),
            new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/slim/alex.png"), PlayerSkin.Model.SLIM)
    };

    /** The same default skin for the same id. */
    public static PlayerSkin get(UUID id) {
        return DEFAULT_SKINS[Math.floorMod(id.hashCode(), DEFAULT_SKINS.length)];
    }
}
