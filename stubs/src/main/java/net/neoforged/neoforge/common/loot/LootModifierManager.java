// Stand-in for NeoForge's LootModifierManager (the host can't be had here): the data packs' global loot modifiers, read in their listed order, kept plain.
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class LootModifierManager {
    private static final ResourceLocation LIST = ResourceLocation.fromNamespaceAndPath("neoforge", "loot_modifiers/global_loot_modifiers.json");

    private List<IGlobalLootModifier> modifiers = List.of();

    // The "entries" ("ns:name") of data/neoforge/loot_modifiers/global_loot_modifiers.json, each decoded from
    // data/<ns>/loot_modifiers/<name>.json by the codec registered under its "type". There is one data pack here, so
    // "replace" has nothing to replace. A missing file, an unknown type or a modifier its codec refuses stops the load.
    public void load(ResourceManager resources) {
        List<IGlobalLootModifier> loaded = new ArrayList<>();
        Resource list = resources.getResource(LIST).orElse(null);
        if (list != null) {
            for (JsonElement entry : read(list).getAsJsonArray("entries")) {
                ResourceLocation name = ResourceLocation.parse(entry.getAsString());
                ResourceLocation file = ResourceLocation.fromNamespaceAndPath(name.getNamespace(),
                        "loot_modifiers/" + name.getPath() + ".json");
                JsonObject json = read(resources.getResource(file).orElseThrow(() ->
                        new IllegalStateException("Loot modifier " + name + " has no " + file)));
                ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
                MapCodec<? extends IGlobalLootModifier> codec = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get(type);
                if (codec == null) throw new IllegalStateException("Loot modifier " + name + ": unknown type " + type);
                @SuppressWarnings("unchecked")
                Map<String, Object> tree = (Map<String, Object>) JsonOps.INSTANCE.toTree(json);
                DataResult<? extends IGlobalLootModifier> result = codec.decode(tree);
                // NeoForge logs a modifier it cannot decode and goes on without it; this stub
                // fails the whole load.
                if (result.isError()) throw new IllegalStateException("Loot modifier " + name + ": " + result.errorMessage().get());
                loaded.add(result.getOrThrow());
            }
        }
        modifiers = List.copyOf(loaded);
    }

    private static JsonObject read(Resource resource) {
        try (Reader r = resource.openAsReader()) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Collection<IGlobalLootModifier> getAllLootMods() {
        return modifiers;
    }
}
