// Stand-in for Minecraft's RandomizableContainer (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.storage.loot.LootTable;

// The loot table state lives in the implementing block entity; the defaults here keep none.
public interface RandomizableContainer extends Container {
    default ResourceKey<LootTable> getLootTable() { return null; }
    default void setLootTable(ResourceKey<LootTable> lootTable) {}
    default long getLootTableSeed() { return 0L; }
    default void setLootTableSeed(long seed) {}

    default void setLootTable(ResourceKey<LootTable> lootTable, long seed) {
        setLootTable(lootTable);
        setLootTableSeed(seed);
    }

    // Loot tables roll nothing here (their data is not loaded): unpacking only clears the table.
    default void unpackLootTable(Player player) {
        if (getLootTable() != null) setLootTable(null);
    }

    static void setBlockEntityLootTable(BlockGetter level, RandomSource random, BlockPos pos, ResourceKey<LootTable> lootTable) {
        if (level.getBlockEntity(pos) instanceof RandomizableContainer container) {
            container.setLootTable(lootTable, random.nextLong());
        }
    }
}
