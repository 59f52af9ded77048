// Stand-in for Minecraft's ReloadableServerRegistries (the game can't be had here): the loot tables a server has, kept plain.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
    public static class Holder {
        private final RegistryAccess registries;

        public Holder(RegistryAccess registries) {
            this.registries = registries;
        }

        // The table, or the empty table when none is known under that key.
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            LootTable table = registries.registryOrThrow(Registries.LOOT_TABLE).get(key);
            return table != null ? table : LootTable.EMPTY;
        }
    }
}
