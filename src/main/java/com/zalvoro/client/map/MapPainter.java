package com.zalvoro.client.map;

import com.zalvoro.map.MapTerrain;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints one tile of the world map: flat colour fills per terrain, an inked
 * coastline, a pale ring offshore, then glyphs (trees, pines, tufts, reeds,
 * houses, mountains and waves) drawn in depth order so nearer ones sit over
 * farther ones. Flat fills carry a small position-hash jitter. Deterministic.
 * ppb = screen pixels per block.
 */
public final class MapPainter {

    /** The cell lookup: terrain type and height per 4-block cell. */
    public interface Cells {
        byte type(int cx, int cz);

        int height(int cx, int cz);
    }

    // ground is painted this many pixels past each tile edge so coastlines and glyphs
    // near the border come out the same as on the neighbouring tile
    private static final int MARGIN = 14;

    // palette ARGB
    static final int LAND = 0xFFEBDDBF;
    static final int SNOW = 0xFFF3EBDA;
    static final int SAND = 0xFFEFDDB4;
    static final int WATER = 0xFFD9C9A5;
    static final int DEEP = 0xFFCFBE98;
    static final int BUILT = 0xFFDCCBA6;
    static final int INK = 0xFF3B2A18; // dark line colour shared by all linework
    static final int INK_LIGHT = 0xFF8A7352;
    static final int SHADE = 0xFFC8B28A;
    static final int LAVA = 0xFFB89070;

    // glyph ids
    private static final int TREE = 0;
    private static final int PINE = 1;
    private static final int MOUNT = 2;
    private static final int TUFT = 3;
    private static final int WAVE = 4;
    private static final int HOUSE = 5;
    private static final int REED = 6;
    private static final int SNOWPEAK = 7;

    private MapPainter() {}

    /** A well-mixed non-negative int from (x,z,salt). */
    private static int hash(int x, int z, int salt) {
        int h = x * 0x45D9F3B ^ z * 0x27D4EB2D ^ salt * 0x165667B1;
        h ^= h >>> 15;
        h *= 0x2C1B3C6D;
        h ^= h >>> 12;
        return h & 0x7FFFFFFF;
    }

    private static float rnd(int x, int z, int salt) {
        return (hash(x, z, salt) % 10000) / 10000f;
    }

    /**
     * Paint one tile of the world map as ARGB pixels at {@code ppb} screen px
     * per block. When ppb is at least 0.5, water is decided per screen pixel by
     * bilinear-blending the four surrounding 4-block cells, so the shore is
     * contoured, not blocky.
     */
    public static int[] paint(int rx, int rz, double ppb, Cells cells) {
        // A tile spans 512 blocks per side, so ppb 0.25 gives a 128-pixel tile.
        final int n = (int) Math.round(512.0 * ppb); // output px per side
        final int M = MARGIN, w = n + 2 * M;
        byte[] type = new byte[w * w];
        boolean[] water = new boolean[w * w];
        int[] buf = new int[w * w];
        double ox = rx * 512.0, oz = rz * 512.0;
        boolean smooth = ppb >= 0.5;
        // pass 1: sample cells; resolve land/water per pixel (bilinear when smooth)
        for (int j = 0; j < w; j++) {
            double bz = oz + (j - M + 0.5) / ppb;
            for (int i = 0; i < w; i++) {
                double bx = ox + (i - M + 0.5) / ppb;
                // Math.floorDiv, not plain division, so negative block coordinates fall into the
                // cell to their left: block -1 is cell -1, not cell 0.
                int cx = Math.floorDiv((int) Math.floor(bx), 4), cz = Math.floorDiv((int) Math.floor(bz), 4);
                byte t = cells.type(cx, cz);
                type[j * w + i] = t;
                // Type 0 marks an empty cell. Its pixel keeps buf's default 0, which is fully
                // transparent, and every later pass skips it.
                if (t == 0) continue;
                if (smooth) {
                    // Shifting by half a cell puts each cell's centre on an integer, so fu and fv
                    // are the weights between the four nearest cell centres. For example, block x
                    // 10 gives u = 2.0, the centre of cell 2.
                    double u = bx / 4.0 - 0.5, v = bz / 4.0 - 0.5; // cell-space, -0.5 => cell centres
                    int c0 = (int) Math.floor(u), r0 = (int) Math.floor(v);
                    double fu = u - c0, fv = v - r0;
                    double wa = wet(cells, c0, r0, t), wb = wet(cells, c0 + 1, r0, t),
                            wc = wet(cells, c0, r0 + 1, t), wd = wet(cells, c0 + 1, r0 + 1, t);
                    double frac = (wa * (1 - fu) + wb * fu) * (1 - fv) + (wc * (1 - fu) + wd * fu) * fv;
                    // A pixel counts as water once at least half of the blended weight is wet,
                    // which makes the shore follow the 0.5 contour between cell centres.
                    water[j * w + i] = frac >= 0.5;
                } else {
                    water[j * w + i] = MapTerrain.isWater(t);
                }
            }
        }
        // pass 2a: flat fills per terrain type, then position-hash jitter
        for (int j = 0; j < w; j++) for (int i = 0; i < w; i++) {
            int k = j * w + i;
            byte t = type[k];
            if (t == 0) continue;
            // The hash coordinates are global screen pixels, not tile-local ones, so jitter, sand
            // specks and stripes line up across neighbouring tiles drawn at the same ppb.
            int wx = (int) Math.floor(ox * ppb) + i - M, wz = (int) Math.floor(oz * ppb) + j - M; // global px for hash
            int col;
            if (water[k]) {
                // Only type 1 gets the deeper fill. When the coarse per-cell test is used, type 12
                // dotting and the other water tints depend on MapTerrain.isWater.
                col = (t == 1) ? DEEP : WATER;
                if (t == 12 && ((wx + wz) % 5 == 0)) col = INK_LIGHT;
            } else {
                col = switch (t) {
                    case 3 -> rnd(wx, wz, 3) < 0.09f ? INK_LIGHT : SAND;
                    case 7 -> SNOW;
                    case 9 -> BUILT;
                    case 10 -> ((wx + wz) & 3) == 0 ? INK : LAND;
                    case 11 -> ((wx + wz) & 1) == 0 ? INK : LAVA;
                    case 13 -> wz % 2 == 0 ? INK_LIGHT : LAND;
                    case 14 -> wz % 3 == 0 ? SHADE : SAND;
                    default -> LAND;
                };
            }
            buf[k] = jitter(col, wx, wz);
        }
        // pass 2b: ink land pixels that touch water; when smooth, a pale ring on water three pixels off the shore
        byte[] dist = smooth ? landDistance(water, type, w) : null;
        // The one-pixel border is skipped so the four-neighbour reads stay in bounds. It lies
        // inside the margin, which the crop removes.
        for (int j = 1; j < w - 1; j++) for (int i = 1; i < w - 1; i++) {
            int k = j * w + i;
            if (type[k] == 0) continue;
            if (!water[k]) {
                if (water[k - 1] || water[k + 1] || water[k - w] || water[k + w]) buf[k] = INK;
            } else if (dist != null && dist[k] == 3) buf[k] = INK_LIGHT;
        }
        // pass 3: glyphs on top, sorted by depth so nearer ones are drawn last
        List<int[]> icons = new ArrayList<>(); // {sx, sy, depth, kind, size}
        int baseX = (int) Math.floor(ox * ppb) - M, baseZ = (int) Math.floor(oz * ppb) - M;
        collect(icons, cells, ppb, baseX, baseZ, w, 7, 0); // trees, tufts, reeds, houses
        collect(icons, cells, ppb, baseX, baseZ, w, 13, 1); // mountains and snow peaks
        collect(icons, cells, ppb, baseX, baseZ, w, 10, 2); // waves
        // The sort is stable, so glyphs on the same row keep their family order: trees and
        // similar, then mountains, then waves.
        icons.sort((a, b) -> Integer.compare(a[2], b[2]));
        for (int[] q : icons) draw(buf, type, water, w, q[0], q[1], q[3], q[4]);
        // pass 4: crop the margin -> the n x n tile
        int[] out = new int[n * n];
        for (int j = 0; j < n; j++)
            System.arraycopy(buf, (j + M) * w + M, out, j * n, n);
        return out;
    }

    /** Wet fraction of one cell for the bilinear coastline; an empty cell blends as the fallback type. */
    private static double wet(Cells cells, int cx, int cz, byte fallback) {
        byte t = cells.type(cx, cz);
        // Blending an empty neighbour as the pixel's own type keeps an empty cell from pulling the
        // shoreline toward it.
        if (t == 0) t = fallback;
        return MapTerrain.isWater(t) ? 1.0 : 0.0;
    }

    /**
     * Chamfer distance (8-neighbour, capped at 4) from each pixel to the nearest
     * non-empty land pixel, computed in a forward and a backward sweep.
     */
    private static byte[] landDistance(boolean[] water, byte[] type, int w) {
        byte[] d = new byte[w * w];
        for (int k = 0; k < d.length; k++)
            d[k] = (byte) (!water[k] && type[k] != 0 ? 0 : 4);
        // The forward sweep reads only neighbours above and to the left, which this order has
        // already finished. The backward sweep covers the other four. Both sweeps are needed for
        // true 8-neighbour distances.
        for (int j = 0; j < w; j++) for (int i = 0; i < w; i++) {
            int k = j * w + i;
            int v = d[k];
            if (v == 0) continue;
            if (i > 0) v = Math.min(v, d[k - 1] + 1);
            if (j > 0) {
                v = Math.min(v, d[k - w] + 1);
                if (i > 0) v = Math.min(v, d[k - w - 1] + 1);
                if (i < w - 1) v = Math.min(v, d[k - w + 1] + 1);
            }
            d[k] = (byte) v;
        }
        for (int j = w - 1; j >= 0; j--) for (int i = w - 1; i >= 0; i--) {
            int k = j * w + i;
            int v = d[k];
            if (v == 0) continue;
            if (i < w - 1) v = Math.min(v, d[k + 1] + 1);
            if (j < w - 1) {
                v = Math.min(v, d[k + w] + 1);
                if (i < w - 1) v = Math.min(v, d[k + w + 1] + 1);
                if (i > 0) v = Math.min(v, d[k + w - 1] + 1);
            }
            d[k] = (byte) v;
        }
        return d;
    }

    /**
     * A small position hash shifting a flat colour by up to four steps per
     * channel, so a field reads as textured rather than a flat slab. Each
     * channel is clipped to [0,255].
     */
    private static int jitter(int col, int x, int z) {
        // hash is non-negative, so v runs from -4 to +4. The same offset is added to all three
        // channels, which shifts brightness without changing hue.
        int v = (hash(x, z, 7) % 9) - 4;
        int r = Math.max(0, Math.min(255, ((col >> 16) & 0xFF) + v));
        int g = Math.max(0, Math.min(255, ((col >> 8) & 0xFF) + v));
        int b = Math.max(0, Math.min(255, (col & 0xFF) + v));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /** Gather glyphs for one family: one candidate per grid cell of grid px, placed and rolled by hash. */
    private static void collect(List<int[]> out, Cells cells, double ppb, int baseX, int baseZ,
            int w, int grid, int pass) {
        // One extra grid cell on each side takes in glyphs anchored just outside the buffer whose
        // strokes still reach into it.
        int g0x = Math.floorDiv(baseX, grid) - 1, g1x = Math.floorDiv(baseX + w, grid) + 1;
        int g0z = Math.floorDiv(baseZ, grid) - 1, g1z = Math.floorDiv(baseZ + w, grid) + 1;
        for (int gz = g0z; gz <= g1z; gz++)
            for (int gx = g0x; gx <= g1x; gx++) {
                // Each glyph's position depends only on its global grid cell and salt, so
                // neighbouring tiles place the same glyph at the same spot. The pass is added to
                // the salt so the three families do not line up.
                int px = gx * grid + (hash(gx, gz, 11 + pass) % grid);
                int pz = gz * grid + (hash(gx, gz, 23 + pass) % grid);
                double bx = px / ppb, bz = pz / ppb;
                int cx = Math.floorDiv((int) Math.floor(bx), 4), cz = Math.floorDiv((int) Math.floor(bz), 4);
                byte t = cells.type(cx, cz);
                if (t == 0) continue;
                float r = rnd(gx, gz, 31 + pass);
                int kind = -1, size = 0;
                if (pass == 0) {
                    kind = switch (t) {
                        case 4 -> r < 0.12f ? TUFT : -1;
                        case 5 -> r < 0.85f ? TREE : -1;
                        case 8 -> (r < 0.45f ? REED : (r < 0.6f ? TREE : -1));
                        case 9 -> (ppb >= 0.5 && r < 0.70f) ? HOUSE : -1; // houses only when zoomed in
                        case 15 -> r < 0.85f ? PINE : -1;
                        default -> -1;
                    };
                } else if (pass == 1) { // mountain / snow peak, sized by height
                    if (t == 6 || (t == 7 && cells.height(cx, cz) >= 100)) {
                        int h = cells.height(cx, cz);
                        // Size rises one step per 18 height above 70 and is clamped to 4 through
                        // 9. For example, h = 124 gives 4 + 54/18 = 7, and h = 40 gives 4 +
                        // (-30/18 = -1) = 3, which is clamped to 4.
                        size = Math.max(4, Math.min(9, 4 + (h - 70) / 18));
                        // Type 6 stays a plain mountain below height 160. Type 7, which reaches
                        // here only at height 100 or more, always becomes a snow peak.
                        kind = (t != 7 && h < 160) ? MOUNT : SNOWPEAK;
                    }
                } else { // wave
                    if (MapTerrain.isWater(t) && t != 12 && r < 0.30f) kind = WAVE;
                }
                if (kind < 0) continue;
                // The anchor is converted to buffer coordinates. Its screen row is used as the
                // depth key, so lower glyphs sort after higher ones and are painted over them.
                out.add(new int[]{px - baseX, pz - baseZ, pz - baseZ, kind, size});
            }
    }

    /** Set one pixel, clipped to the buffer and skipped where the cell is empty. */
    private static void put(int[] buf, byte[] type, int w, int x, int y, int col) {
        if (x < 0 || y < 0 || x >= w || y >= w) return;
        int k = y * w + x;
        // Strokes never paint empty pixels, so a glyph cannot spill into the transparent area.
        if (type[k] == 0) return;
        buf[k] = col; // no per-icon jitter: flat strokes
    }

    /** Draw one glyph whose anchor (bottom-centre) is (x,y). */
    private static void draw(int[] buf, byte[] type, boolean[] water, int w,
                             int x, int y, int kind, int size) {
        switch (kind) {
            case TREE -> { // round crown + trunk stroke
                int[][] crown = {{-1, -5}, {0, -5}, {1, -5}, {-2, -4}, {2, -4}, {-2, -3},
                        {2, -3}, {-1, -2}, {0, -2}, {1, -2}};
                // The crown's inside is painted LAND first so the jitter and linework underneath
                // do not show through the ring.
                for (int dy = -4; dy <= -3; dy++) for (int dx = -1; dx <= 1; dx++) put(buf, type, w, x + dx, y + dy, LAND); // clear the crown's inside
                for (int[] p : crown) put(buf, type, w, x + p[0], y + p[1], INK);
                put(buf, type, w, x, y - 1, INK);
                put(buf, type, w, x, y, INK); // short trunk
            }
            case PINE -> { // a filled evergreen wedge
                for (int r = 0; r < 5; r++) {
                    int half = r / 2;
                    for (int dx = -half; dx <= half; dx++) {
                        boolean edge = (Math.abs(dx) == half);
                        put(buf, type, w, x + dx, y - 6 + r, edge ? INK : LAND);
                    }
                }
                put(buf, type, w, x - 2, y - 2, INK); // a branch tip off each flank
                put(buf, type, w, x + 2, y - 2, INK);
                put(buf, type, w, x, y - 1, INK);
                put(buf, type, w, x, y, INK); // a short stub
            }
            case MOUNT, SNOWPEAK -> { // outlined peak, hatched on the right side, snow cap on top for SNOWPEAK
                for (int r = 0; r <= size; r++) {
                    int yy = y - size + r;
                    for (int dx = -r; dx <= r; dx++) {
                        boolean edge = (Math.abs(dx) == r);
                        int col = edge ? INK
                                : (kind == SNOWPEAK && r < size / 2) ? SNOW
                                        : (dx > 0) ? ((r % 2 == 0) ? SHADE : INK_LIGHT) : LAND;
                        put(buf, type, w, x + dx, yy, col);
                    }
                }
                // This overwrites one pixel inside the cone two rows below the summit. For sizes
                // where that row falls inside the snow cap, it marks the cap too.
                put(buf, type, w, x + 1, y - size + 2, INK_LIGHT); // a tiny hatch below the summit
            }
            case TUFT -> { // a small tuft of grass
                put(buf, type, w, x - 1, y, INK_LIGHT);
                put(buf, type, w, x - 1, y - 1, INK_LIGHT);
                put(buf, type, w, x, y, INK_LIGHT);
                put(buf, type, w, x + 1, y, INK_LIGHT);
                put(buf, type, w, x + 1, y - 1, INK_LIGHT);
            }
            case WAVE -> { // drawn only where the whole 7x2 box around it is inside the buffer and all water
                for (int dx = -3; dx <= 3; dx++) { int xx = x + dx;
                    // Any pixel of the box that falls outside the buffer or on land drops the
                    // whole wave. That keeps waves off the shore ink and away from the buffer
                    // edge.
                    if (xx < 0 || xx >= w || y < 1 || y >= w || !water[y * w + xx] || !water[(y - 1) * w + xx]) return; }
                int[][] wave = {{-2, 0}, {-1, -1}, {0, 0}, {1, -1}, {2, 0}};
                for (int[] p : wave) put(buf, type, w, x + p[0], y + p[1], INK_LIGHT);
            }
            case HOUSE -> { // a small house: gable roof over a pale wall, dark door
                put(buf, type, w, x, y - 4, INK);
                put(buf, type, w, x - 1, y - 3, INK);
                put(buf, type, w, x, y - 3, SHADE); // a lighter roof ridge
                put(buf, type, w, x + 1, y - 3, INK);
                for (int dx = -2; dx <= 2; dx++)
                    put(buf, type, w, x + dx, y - 2, INK); // eaves
                for (int dy = -1; dy <= 0; dy++) {
                    put(buf, type, w, x - 2, y + dy, INK); // walls
                    put(buf, type, w, x + 2, y + dy, INK);
                    for (int dx = -1; dx <= 1; dx++) put(buf, type, w, x + dx, y + dy, LAND); // pale wall fill
                }
                for (int dx = -2; dx <= 2; dx++)
                    put(buf, type, w, x + dx, y + 1, INK); // floor
                // This overwrites the middle of the pale wall fill at the anchor row.
                put(buf, type, w, x, y, INK); // door
            }
            case REED -> { // two reed stalks with dark heads
                for (int dy = 0; dy < 3; dy++) put(buf, type, w, x, y - dy, INK_LIGHT); // taller stalk
                put(buf, type, w, x, y - 3, INK);                                       // its head
                for (int dy = 0; dy < 2; dy++) put(buf, type, w, x + 2, y - dy, INK_LIGHT);
                put(buf, type, w, x + 2, y - 2, INK);
            }
            default -> {}
        }
    }
}
