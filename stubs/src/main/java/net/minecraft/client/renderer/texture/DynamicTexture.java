// Stand-in for Minecraft's DynamicTexture (the game can't be had here): only what this mod calls, kept plain; it keeps its image, uploads nothing.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import javax.annotation.Nullable;

public class DynamicTexture {
    @Nullable
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public DynamicTexture(int width, int height, boolean useCalloc) {
        this.pixels = new NativeImage(width, height, useCalloc);
    }

    @Nullable
    public NativeImage getPixels() {
        return pixels;
    }

    public void setPixels(NativeImage pixels) {
        if (this.pixels != null) {
            this.pixels.close();
        }
        this.pixels = pixels;
    }

    public void upload() {}

    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
    }
}
