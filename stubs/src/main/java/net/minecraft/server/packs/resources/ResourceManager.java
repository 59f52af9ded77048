// Stand-in for Minecraft's ResourceManager (the game can't be had here): finds pack files by id, kept plain.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation id);

    // Every file under the folder (in any namespace) whose id passes the filter.
    Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter);

    // As listResources, with every pack's copy of each file, in class path order.
    Map<ResourceLocation, List<Resource>> listResourceStacks(String folder, Predicate<ResourceLocation> filter);

    default InputStream open(ResourceLocation id) throws IOException {
        Optional<Resource> r = getResource(id);
        if (r.isEmpty()) {
            throw new FileNotFoundException(id.toString());
        }
        return r.get().open();
    }
}
