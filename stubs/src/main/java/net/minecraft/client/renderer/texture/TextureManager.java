// Stand-in for Minecraft's TextureManager (the game can't be had here): only what this mod calls, kept plain; a map of textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();

    public void register(ResourceLocation id, DynamicTexture texture) {
        DynamicTexture old = textures.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    public void release(ResourceLocation id) {
        DynamicTexture old = textures.remove(id);
        if (old != null) {
            old.close();
        }
    }
}
