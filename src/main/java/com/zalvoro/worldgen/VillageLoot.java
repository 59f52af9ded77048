package com.zalvoro.worldgen;

import com.zalvoro.ZalvoRo;
import com.zalvoro.furniture.FurniturePlacer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.loot.LootTable;

/** The container loot shared by every people's settlements, and the helper that places such containers. */
public final class VillageLoot {
    private VillageLoot() {}

    /** Household odds and ends: cabinets, cupboards, nightstands. */
    public static final ResourceKey<LootTable> SUNDRIES = chest("village_sundries");
    /** Food and supplies: barrels and amphorae. */
    public static final ResourceKey<LootTable> STORES = chest("village_stores");
    /** Reagents and brews: the archmage's amphorae, the dwarves' alchemy barrel. */
    public static final ResourceKey<LootTable> ALCHEMY = chest("village_alchemy");
    /** Ore carts of the mines. */
    public static final ResourceKey<LootTable> ORE = chest("ore_cart");

    private static ResourceKey<LootTable> chest(String name) {
        // Ids live under the "chests/" path of the mod's own namespace.
        return ResourceKey.create(Registries.LOOT_TABLE, ZalvoRo.id("chests/" + name));
    }

    /**
     * Places a container and gives it its loot table. Outside the box neither happens, so loot is
     * only rolled by the pass that places the block.
     */
    public static void container(WorldGenLevel level, BoundingBox box, BlockPos pos, BlockState state,
                                 ResourceKey<LootTable> loot, RandomSource rnd) {
        // A container on a chunk border is placed and rolled only once, by the pass whose box
        // holds it.
        if (!box.isInside(pos)) return;
        level.setBlock(pos, state, 2);
        // Runs after setBlock, so the loot goes to the container just placed at pos.
        FurniturePlacer.loot(level, rnd, pos, loot);
    }
}
