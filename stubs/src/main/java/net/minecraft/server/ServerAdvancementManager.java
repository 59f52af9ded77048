// Stand-in for Minecraft's ServerAdvancementManager (the game can't be had here): the advancements the data packs define (advancement/<name>.json), by id, kept plain.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class ServerAdvancementManager {
    private static final String FOLDER = "advancement/";

    private final Map<ResourceLocation, AdvancementHolder> advancements = new HashMap<>();

    public void reload(ResourceManager resources) {
        advancements.clear();
        for (ResourceLocation file : resources.listResources(FOLDER.substring(0, FOLDER.length() - 1),
                id -> id.getPath().endsWith(".json")).keySet()) {
            String path = file.getPath().substring(FOLDER.length(), file.getPath().length() - ".json".length());
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(), path);
            // Only the id is kept, since the file's contents are never read, so the criteria,
            // rewards and parent that the game loads from the file are absent.
            advancements.put(id, new AdvancementHolder(id));
        }
    }

    @Nullable
    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }
}
