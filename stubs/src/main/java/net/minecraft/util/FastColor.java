// Stand-in for Minecraft's FastColor (the game can't be had here): colour channel packing, kept plain.
package net.minecraft.util;

public class FastColor {
    public static class ABGR32 {
        // ARGB to ABGR: swaps red and blue.
        public static int fromArgb32(int argb) {
            return argb & 0xFF00FF00 | (argb & 0xFF0000) >> 16 | (argb & 0xFF) << 16;
        }
    }
}
