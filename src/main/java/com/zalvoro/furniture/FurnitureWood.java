package com.zalvoro.furniture;

import net.minecraft.world.level.material.MapColor;

/**
 * The woods the wooden furniture families are made of. Declaration order is registration order
 * (ModFurniture's EnumMaps and StorageParts follow it), and each id prefixes the block ids, so ids
 * must stay unique.
 */
public enum FurnitureWood {
    /**
     * New woods belong at the end. Inserting or reordering entries shifts the registration order
     * of every later family.
     */
    OAK("oak", MapColor.WOOD),
    SPRUCE("spruce", MapColor.PODZOL),
    BIRCH("birch", MapColor.SAND),
    JUNGLE("jungle", MapColor.DIRT),
    ACACIA("acacia", MapColor.COLOR_ORANGE),
    DARK_OAK("dark_oak", MapColor.COLOR_BROWN),
    MANGROVE("mangrove", MapColor.COLOR_RED),
    BAMBOO("bamboo", MapColor.COLOR_YELLOW),
    CRIMSON("crimson", MapColor.CRIMSON_STEM);

    /** Block-id prefix, e.g. "dark_oak" in "dark_oak_table". */
    public final String id;
    /** Map colour of the wood's planks. */
    public final MapColor color;

    /**
     * The id becomes part of block ids, so two woods must never share one.
     */
    FurnitureWood(String id, MapColor color) {
        this.id = id;
        this.color = color;
    }
}
