// Stand-in for Minecraft's RandomizableContainer (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

// The loot table state lives in the implementing block entity; the defaults here keep none.
public interface RandomizableContainer extends Container {
    default ResourceKey<LootTable> getLootTable() { return null; }
    default void setLootTable(ResourceKey<LootTable> lootTable) {}
    default long getLootTableSeed() { return 0L; }
    default void setLootTableSeed(long seed) {}

    @Nullable
    Level getLevel();

    BlockPos getBlockPos();

    default void setLootTable(ResourceKey<LootTable> lootTable, long seed) {
        setLootTable(lootTable);
        setLootTableSeed(seed);
    }

    // Rolls the loot table still to be rolled into the container (on the server), once: the table is cleared first.
    default void unpackLootTable(@Nullable Player player) {
        ResourceKey<LootTable> key = getLootTable();
        if (key == null || !(getLevel() instanceof ServerLevel level)) return;
        LootTable table = level.getServer().reloadableRegistries().getLootTable(key);
        setLootTable(null);
        LootParams.Builder params = new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(getBlockPos()));
        // The game also adds the player's luck and fires the loot-generated trigger for server
        // players; this does neither.
        if (player != null) params.withParameter(LootContextParams.THIS_ENTITY, player);
        table.fill(this, params.create(LootContextParamSets.CHEST), getLootTableSeed());
    }

    static void setBlockEntityLootTable(BlockGetter level, RandomSource random, BlockPos pos, ResourceKey<LootTable> lootTable) {
        if (level.getBlockEntity(pos) instanceof RandomizableContainer container) {
            container.setLootTable(lootTable, random.nextLong());
        }
    }
}
