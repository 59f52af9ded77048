package com.zalvoro.client.render;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;

/**
 * Allocateur de la texture par modèle : chaque boîte réserve {@code 2*(prof+larg)+1 ×
 * prof+haut+1}, arrondi au texel supérieur. Les boîtes d'une même clé partagent une tuile,
 * les autres ne se recouvrent pas.
 */
final class UvPacker {

    /**
     * One slot map per model name, filled while a packer allocates; a second packer with the same
     * model name replaces the entry.
     */
    private static final Map<String, Map<String, int[]>> LAYOUTS = new HashMap<>();

    private final String model;
    private final int width;
    private final int height;
    private int x;
    private int y;
    private int rowH;
    /**
     * Insertion-ordered so the layout lists keys in the order their tiles were allocated.
     */
    private final Map<String, int[]> slots = new LinkedHashMap<>();

    UvPacker(String model, int width, int height) {
        this.model = model;
        this.width = width;
        this.height = height;
        LAYOUTS.put(model, slots);
    }

    /** Le plan {@code nom → [u, v]} alloué (immuable) — pour dessiner la texture à jour. */
    static Map<String, int[]> layout(String model) {
        // Throws NullPointerException if no packer was ever created for this model name.
        return Collections.unmodifiableMap(LAYOUTS.get(model));
    }

    /** {@code .box(b, "queue", …)} — les boîtes d'une même clé réutilisent la même tuile d'atlas. */
    CubeListBuilder box(CubeListBuilder b, String key, float x0, float y0, float z0,
            float w, float h, float d) {
        // Only the first box of a key sizes its tile; later boxes with the same key reuse it even
        // if larger.
        int[] t = slots.computeIfAbsent(key, k -> alloc(w, h, d));
        return b.texOffs(t[0], t[1]).addBox(x0, y0, z0, w, h, d);
    }

    /** Variante déformée (gonflée de {@code grow}). */
    CubeListBuilder box(CubeListBuilder b, String key, float x0, float y0, float z0,
            float w, float h, float d, float grow) {
        int[] t = slots.computeIfAbsent(key, k -> alloc(w, h, d));
        return b.texOffs(t[0], t[1]).addBox(x0, y0, z0, w, h, d, new CubeDeformation(grow));
    }

    /**
     * La tuile est allouée aux tailles arrondies au texel ; la boîte est construite à ces tailles
     * puis déformée symétriquement pour retrouver ses dimensions réelles, au même centre.
     */
    CubeListBuilder fit(CubeListBuilder b, String key, float x0, float y0, float z0,
            float w, float h, float d) {
        float uw = texels(w);
        float uh = texels(h);
        float ud = texels(d);
        // Allocation uses the rounded sizes, so the tile matches the box actually built, and the
        // deformation gap restores the real size.
        int[] t = slots.computeIfAbsent(key, k -> alloc(uw, uh, ud));
        // Negative when the size was rounded up: 0.6 becomes 1, giving gx = -0.2, a shrink of 0.2
        // on each side.
        float gx = (w - uw) / 2.0F;
        float gy = (h - uh) / 2.0F;
        float gz = (d - ud) / 2.0F;
        return b.texOffs(t[0], t[1]).addBox(x0 + gx, y0 + gy, z0 + gz, uw, uh, ud,
                new CubeDeformation(gx, gy, gz));
    }

    /** Taille arrondie au texel le plus proche, au moins 1. */
    static float texels(float size) {
        // Sizes below 0.5 round to 0 and are lifted to 1, so no face gets a zero-width tile.
        return Math.max(1, Math.round(size));
    }

    /**
     * Cube mince : tout côté de moins de 0,3 px prend une tuile de 2 px, et la boîte est
     * contractée (déformation) au même centre pour garder sa taille réelle.
     */
    CubeListBuilder thin(CubeListBuilder b, String key, float x0, float y0, float z0,
            float w, float h, float d) {
        // Sides of 0.3 or more keep their fractional size; only thinner sides are widened to 2.
        float uw = w < 0.3F ? 2 : w;
        float uh = h < 0.3F ? 2 : h;
        float ud = d < 0.3F ? 2 : d;
        int[] t = slots.computeIfAbsent(key, k -> alloc(uw, uh, ud));
        float gx = (w - uw) / 2.0F;
        float gy = (h - uh) / 2.0F;
        float gz = (d - ud) / 2.0F;
        return b.texOffs(t[0], t[1]).addBox(x0 + gx, y0 + gy, z0 + gz, uw, uh, ud,
                new CubeDeformation(gx, gy, gz));
    }

    private int[] alloc(float w, float h, float d) {
        // Unfolded cube net width plus one texel of margin: w=8, d=7.5 gives ceil(31)+1 = 32.
        int fw = (int) Math.ceil(2 * (d + w)) + 1;
        int fh = (int) Math.ceil(d + h) + 1;
        // Wraps to a new row before placing; a tile wider than the whole texture is still placed
        // at x=0 and overflows.
        if (x + fw > width) {
            x = 0;
            y += rowH;
            rowH = 0;
        }
        int[] r = new int[] {x, y};
        x += fw;
        rowH = Math.max(rowH, fh);
        // Checked after the row height grows, so the last placed tile is the one that failed to
        // fit.
        if (y + rowH > height) {
            throw new IllegalStateException("texture trop petite pour le modèle " + model);
        }
        return r;
    }
}
