package com.zalvoro.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.zalvoro.ZalvoRo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.item.DyeColor;

/** Guild emblems: a painted 16x16 pixel grid turned into a texture, cached per
 *  guild and re-uploaded whenever the pixels or the background change. */
public final class GuildEmblems {
    private GuildEmblems() {}

    private record Entry(ResourceLocation location, DynamicTexture texture, int hash) {}
    private static final Map<UUID, Entry> CACHE = new HashMap<>();
    private static final Map<UUID, Entry> BANNER_CACHE = new HashMap<>();
    /**
     * Fixed id for the preview emblem, kept apart from real guild ids in the cache.
     */
    public static final UUID PREVIEW = new UUID(0, 1);

    public static int dye(int index) {
        // The index is clamped to 0-15, so out-of-range values map to the first or last dye.
        return DyeColor.byId(Math.max(0, Math.min(15, index))).getTextureDiffuseColor();
    }

    /** Colour of a pixel: 0 or less is the background, 1-16 a dye colour. */
    public static int color(byte value, int background) {
        if (value <= 0) return dye(background);
        // Pixel value 1 is dye 0, and 16 is dye 15.
        return dye(value - 1);
    }

    public static ResourceLocation texture(UUID guildId, byte[] pixels, int background) {
        return texture(CACHE, "emblem/", guildId, pixels, background, false);
    }

    /** Same drawing for banners, with a transparent background. */
    public static ResourceLocation bannerTexture(UUID guildId, byte[] pixels) {
        return texture(BANNER_CACHE, "emblem_banner/", guildId, pixels, 0, true);
    }

    private static ResourceLocation texture(Map<UUID, Entry> cache, String prefix, UUID guildId,
                                            byte[] pixels, int background, boolean clearBackground) {
        // Pixels and background together decide whether the image is redrawn.
        int hash = Arrays.hashCode(pixels) * 31 + background;
        Entry e = cache.get(guildId);
        if (e == null) {
            DynamicTexture texture = new DynamicTexture(16, 16, true);
            ResourceLocation location = ZalvoRo.id(prefix + guildId.toString().replace("-", ""));
            Minecraft.getInstance().getTextureManager().register(location, texture);
            e = new Entry(location, texture, hash + 1); // mismatched hash forces the first upload
        }
        if (e.hash() != hash) {
            NativeImage img = e.texture().getPixels();
            if (img != null) {
                for (int y = 0; y < 16; y++) {
                    for (int x = 0; x < 16; x++) {
                        int i = y * 16 + x;
                        // A null or short pixel array leaves the remaining pixels as background.
                        byte v = pixels != null && i < pixels.length ? pixels[i] : 0;
                        // ARGB colour converted to the ABGR layout the native image stores.
                        // With clearBackground, background pixels are fully transparent.
                        img.setPixelRGBA(x, y, clearBackground && v <= 0 ? 0
                                : FastColor.ABGR32.fromArgb32(color(v, background)));
                    }
                }
                e.texture().upload();
            }
            // The hash is recorded even when no image was available, so no retry happens until the
            // pixels change.
            cache.put(guildId, e = new Entry(e.location(), e.texture(), hash));
        }
        return e.location();
    }
}
