/*
 * Memoizes ZalvoRo.id in a static HashMap, so each path builds its ResourceLocation once and every
 * later call with that path returns the same instance.
 */
package com.zalvoro.client.render;

import com.zalvoro.ZalvoRo;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Caches mod ResourceLocations by path. */
public final class TexCache {

    private static final Map<String, ResourceLocation> CACHE = new HashMap<>();

    private TexCache() {}

    public static ResourceLocation id(String path) {
        ResourceLocation loc = CACHE.get(path);
        if (loc == null) {
            loc = ZalvoRo.id(path);
            CACHE.put(path, loc);
        }
        return loc;
    }
}
