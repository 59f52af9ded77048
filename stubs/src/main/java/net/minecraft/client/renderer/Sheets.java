// Stand-in for Minecraft's Sheets (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.texture.TextureAtlas;

public class Sheets {
    private static final RenderType CUTOUT_BLOCK_SHEET = RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS);

    public static RenderType cutoutBlockSheet() {
        return CUTOUT_BLOCK_SHEET;
    }
}
