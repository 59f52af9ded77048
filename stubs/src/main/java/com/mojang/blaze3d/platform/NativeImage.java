// Stand-in for Mojang's NativeImage (the game can't be had here): only what this mod calls, kept plain; pixels live in a heap array.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final Format format;
    private final int width;
    private final int height;
    private final int[] pixels; // ABGR, as the game's RGBA images store them

    /**
     * useCalloc is ignored and pixels always start zeroed; in the game, a false useCalloc leaves
     * them undefined.
     */
    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public NativeImage(int width, int height, boolean useCalloc) {
        this(Format.RGBA, width, height, useCalloc);
    }

    /** Decodes a PNG (or any format the JDK reads). */
    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage buffered = ImageIO.read(in);
        if (buffered == null) {
            throw new IOException("Unreadable image");
        }
        NativeImage image = new NativeImage(Format.RGBA, buffered.getWidth(), buffered.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                int argb = buffered.getRGB(x, y);
                image.setPixelRGBA(x, y, (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16));
            }
        }
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixelRGBA(int x, int y) {
        check(x, y);
        return pixels[y * width + x];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        check(x, y);
        pixels[y * width + x] = abgr;
    }

    private void check(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of " + width + "x" + height);
        }
    }

    /**
     * Does nothing here; the game's NativeImage frees its native pixel memory on close.
     */
    @Override
    public void close() {}

    public enum Format {
        RGBA
    }
}
