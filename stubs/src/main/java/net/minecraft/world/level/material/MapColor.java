// Stand-in for Minecraft's MapColor (the host can't be had here): a map colour with its id and RGB value.
package net.minecraft.world.level.material;

/**
 * Each colour holds only an id and a base RGB value here; the game's class also has the full
 * colour table and brightness shading.
 */
public class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor COLOR_BLACK = new MapColor(29, 0x191919);
    public static final MapColor COLOR_BROWN = new MapColor(26, 0x664C33);
    public static final MapColor COLOR_ORANGE = new MapColor(15, 0xD87F33);
    public static final MapColor COLOR_PURPLE = new MapColor(24, 0x7F3FB2);
    public static final MapColor COLOR_RED = new MapColor(28, 0x993333);
    public static final MapColor COLOR_YELLOW = new MapColor(18, 0xE5E533);
    public static final MapColor CRIMSON_STEM = new MapColor(54, 0x5C191D);
    public static final MapColor DEEPSLATE = new MapColor(59, 0x646464);
    public static final MapColor DIRT = new MapColor(10, 0x976D4D);
    public static final MapColor GOLD = new MapColor(30, 0xFAEE4D);
    public static final MapColor METAL = new MapColor(6, 0xA7A7A7);
    public static final MapColor NETHER = new MapColor(35, 0x700200);
    public static final MapColor PODZOL = new MapColor(34, 0x815631);
    public static final MapColor QUARTZ = new MapColor(14, 0xFFFCF5);
    public static final MapColor SAND = new MapColor(2, 0xF7E9A3);
    public static final MapColor SNOW = new MapColor(8, 0xFFFFFF);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor TERRACOTTA_WHITE = new MapColor(36, 0xD1B1A1);
    public static final MapColor WOOD = new MapColor(13, 0x8F7748);
    public static final MapColor WOOL = new MapColor(3, 0xC7C7C7);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
