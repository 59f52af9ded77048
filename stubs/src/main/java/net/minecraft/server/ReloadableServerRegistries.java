// Stand-in for Minecraft's ReloadableServerRegistries (the game can't be had here): the loot tables a server has, kept plain.
package net.minecraft.server;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
    public static class Holder {
        private final RegistryAccess registries;

        // The data packs' loot tables (data/<namespace>/loot_table/<path>.json) fill the loot table registry.
        public Holder(RegistryAccess registries, ResourceManager resources) {
            this.registries = registries;
            Registry<LootTable> tables = registries.registryOrThrow(Registries.LOOT_TABLE);
            String dir = "loot_table/";
            for (Map.Entry<ResourceLocation, Resource> e : resources.listResources("loot_table",
                    id -> id.getPath().endsWith(".json")).entrySet()) {
                String path = e.getKey().getPath();
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(e.getKey().getNamespace(),
                        path.substring(dir.length(), path.length() - ".json".length()));
                // A table that cannot be read or parsed ends the whole load with an exception
                // here; the game logs such a file and loads the other tables without it.
                try (Reader r = e.getValue().openAsReader()) {
                    LootTable table = LootTable.fromJson(JsonParser.parseReader(r).getAsJsonObject());
                    table.setLootTableId(id);
                    tables.registerEntry(ResourceKey.create(Registries.LOOT_TABLE, id), table);
                } catch (IOException ex) {
                    throw new UncheckedIOException(ex);
                }
            }
        }

        // The table, or the empty table when none is known under that key.
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            LootTable table = registries.registryOrThrow(Registries.LOOT_TABLE).get(key);
            return table != null ? table : LootTable.EMPTY;
        }
    }
}
