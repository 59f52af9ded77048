// Stand-in for Minecraft's TagLoader (the game can't be had here): reads the tag files of the data packs (tags/<registry>/<name>.json, "#" for nested tags, same-named files merged) and binds each tag to the entries it names, kept plain.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Entries naming ids that are not in the registry are skipped without error, and the "required"
 * flag of object entries is ignored. A loop of "#" references is cut where a tag repeats.
 * Minecraft, by contrast, fails to load a tag that has a missing required entry or a reference
 * loop.
 */
public final class TagLoader {
    private TagLoader() {
    }

    public static <T> void loadTags(ResourceManager resources, Registry<T> registry) {
        String dir = "tags/" + registry.key().location().getPath() + "/";
        Map<ResourceLocation, List<String>> files = new HashMap<>();
        // Every pack's file of a tag adds to it; one with "replace": true drops what the packs before it gave.
        for (Map.Entry<ResourceLocation, List<Resource>> e : resources.listResourceStacks(dir.substring(0, dir.length() - 1),
                id -> id.getPath().endsWith(".json")).entrySet()) {
            ResourceLocation file = e.getKey();
            String name = file.getPath().substring(dir.length(), file.getPath().length() - ".json".length());
            List<String> values = new java.util.ArrayList<>();
            for (Resource resource : e.getValue()) {
                try (Reader r = resource.openAsReader()) {
                    JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        values.clear();
                    }
                    for (JsonElement v : json.getAsJsonArray("values")) {
                        values.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
                    }
                } catch (IOException ex) {
                    throw new UncheckedIOException(ex);
                }
            }
            files.put(ResourceLocation.fromNamespaceAndPath(file.getNamespace(), name), values);
        }
        for (ResourceLocation tagId : files.keySet()) {
            TagKey<T> tag = TagKey.create(registry.key(), tagId);
            for (ResourceLocation id : resolve(tagId, files, new LinkedHashSet<>())) {
                @SuppressWarnings("unchecked")
                ResourceKey<T> key = ResourceKey.create((ResourceKey<Registry<T>>) registry.key(), id);
                registry.getHolder(key).ifPresent(h -> h.bindTags(List.of(tag)));
            }
        }
    }

    // The entry ids a tag names, nested tags included.
    private static Set<ResourceLocation> resolve(ResourceLocation tagId, Map<ResourceLocation, List<String>> files,
                                                 Set<ResourceLocation> visiting) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        if (!visiting.add(tagId)) {
            return out;
        }
        for (String v : files.getOrDefault(tagId, List.of())) {
            if (v.startsWith("#")) {
                out.addAll(resolve(ResourceLocation.parse(v.substring(1)), files, visiting));
            } else {
                out.add(ResourceLocation.parse(v));
            }
        }
        return out;
    }
}
